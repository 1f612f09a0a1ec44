/*
 * A process-wide static Context, null until setContext is first called.
 */
package unnamed;

import android.content.Context;

/**
 * 应用的Context，应用启动时设置
 */
public class AppHolder {
    private static Context sContext;

    public static void setContext(Context context) {
        sContext = context;
    }

    public static Context getContext() {
        return sContext;
    }
}
