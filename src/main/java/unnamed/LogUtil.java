/*
 * Writes a throwable's message and stack trace to the error log under one fixed tag.
 */
package unnamed;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "LogUtil";

    public static void logException(Throwable e) {
        Log.e(TAG, e.getMessage(), e);
    }
}
