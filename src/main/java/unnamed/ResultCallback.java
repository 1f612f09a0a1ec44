package unnamed;

/**
 * 结果回调
 */
public interface ResultCallback {
	/**
	 * 获得返回的数据
	 * @param resultCode 任务执行结果码
	 * @param subTaskKey 子任务名
	 * @param resultString  任务执行结果
	 */
	void onResult(int resultCode,String subTaskKey,String resultString);
}
