/*
 * Mutable pair of a text value and a flag, starting as null and false.
 */
package unnamed;

/**
 * 带文本和标志位的对象
 */
public class TextFlagState {
    public String value = null;
    public boolean enabled = false;
}
