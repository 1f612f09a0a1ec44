package unnamed;

/**
 * 数据对象验证接口
 */
public interface Validatable
{
	/**
	 * 该数据对象是否是一个合法的数据，即数据对象的数值和逻辑符合规定要求
	 */
	boolean isValid();

}
