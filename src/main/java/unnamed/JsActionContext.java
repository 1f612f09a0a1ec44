package unnamed;

import android.app.Activity;
import android.content.Context;

/**
 * 承载页面的Activity
 */
public class JsActionContext {
    private final Activity mActivity;

    public JsActionContext(Activity activity) {
        mActivity = activity;
    }

    public Context getContext() {
        return mActivity;
    }

    /**
     * The page can be answered until its activity is finishing or destroyed.
     */
    public boolean isActive() {
        return !mActivity.isFinishing() && !mActivity.isDestroyed();
    }
}
