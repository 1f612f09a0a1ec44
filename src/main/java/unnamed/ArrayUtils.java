/*
 * Treats a null array and a zero-length array alike as empty.
 */
package unnamed;

public class ArrayUtils {



    public static boolean isEmpty(Object[] array) {
        if ((array == null) || (array.length == 0)) {
            return true;
        }else {
            return false;
        }
    }
}
