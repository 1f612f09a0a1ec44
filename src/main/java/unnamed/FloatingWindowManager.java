/*
 * Keeps one lazily created floating window behind a process-wide singleton and shows it only for
 * an Activity context. Later calls forward progress and messages to that window until dismiss
 * releases it and clears the reference.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

public class FloatingWindowManager {

    public FloatingWindowManager() {
    }

    /**
     * The holder class builds the instance only when getInstance first touches it.
     */
    public static class InstanceHolder {
        public static final FloatingWindowManager INSTANCE = new FloatingWindowManager();

        public static FloatingWindowManager getInstance() {
            return INSTANCE;
        }
    }

    public static FloatingWindowManager getInstance() {
        return InstanceHolder.getInstance();
    }

    public AppFloatingWindow window;

    public void show(Context context, String url) {
        if (!(context instanceof Activity)) {
            return;
        }
        // An existing window is reused, so the url from a later call is ignored.
        if (window == null) {
            window = new AppFloatingWindow(context, url);
        }
        if (!window.isShown()) {
            window.restorePosition();
        }
    }

    public void updateProgress(int max, int progress) {
        if (window != null) {
            window.show(max, progress);
        }
    }

    public void updateMessage(String message) {
        if (window != null) {
            window.openUrl(message);
        }
    }

    public void dismiss() {
        if (window != null) {
            window.release();
            window = null;
        }
    }

    public boolean isShowing() {
        return window != null && window.isShown();
    }

}
