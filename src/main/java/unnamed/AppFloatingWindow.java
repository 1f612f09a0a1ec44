/*
 * Shows an overlay window above other apps that hosts an Ajx view, loaded from a JSON config, and
 * lets the user drag it and snap it to the left or right edge. The constructor parses the config,
 * where a saved position overrides the JSON one, builds the window parameters and inflates the
 * views. showAt or restorePosition then adds the window. Touch events go through the down, move
 * and up handlers, which all edit the shared layoutParams and apply them through clampPosition.
 * openUrl brings the app forward, then opens http(s) paths in a web page and other paths as an Ajx
 * page.
 */
package unnamed;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.autonavi.minimap.ajx3.util.DimensionUtils;
import com.autonavi.minimap.common.R;
import com.valdevia.ajx3.Ajx3Page;
import com.valdevia.ajx3.views.AmapAjxView;
import com.valdevia.global.AMapAppGlobal;
import com.valdevia.webivew.page.WebViewPage;

import org.json.JSONException;
import org.json.JSONObject;

public class AppFloatingWindow {
    public Context context;
    public WindowManager windowManager;
    public View rootView;
    public FrameLayout rootLayout;
    public WindowManager.LayoutParams layoutParams;
    /**
     * Set once a move passes half the window size, and cleared on touch up, so it tells a tap from
     * a drag.
     */
    public boolean isDragging;
    /**
     * Raw screen coordinates of the last ACTION_DOWN, and -1 before any touch.
     */
    public int downRawX = -1;
    public int downRawY = -1;
    public FloatingWindowConfig config;
    /**
     * True after showAt has added the root view. showAt uses it to remove the view before adding
     * it again.
     */
    public boolean shown;
    public AmapAjxView ajxView;
    public int screenWidth;
    public int screenHeight;
    /**
     * Margins kept from the screen edges by clamping and snapping. They are all zero unless set
     * elsewhere.
     */
    public EdgeMargins edgeMargins = new EdgeMargins();

    public class FloatingWindowConfig {
        public String path;
        public String data;
        public int width;
        public int height;
        public int positionX;
        public int positionY;

        public FloatingWindowConfig() {
        }
    }

    public class EdgeMargins {
        public int topMargin;
        public int leftMargin;
        public int rightMargin;
        public int bottomMargin;
    }

    /**
     * The order matters here: parseConfig must fill config before initViews reads it, and
     * initLayoutParams gets the windowManager that initViews uses for the screen size.
     */
    public AppFloatingWindow(Context context, String configJson) {
        this.context = context;
        this.config = parseConfig(configJson);
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_app_floating_window, null);
        initLayoutParams();
        initViews();
    }

    public final void initLayoutParams() {
        if (windowManager == null) {
            windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        }
        // 设置LayoutParams(全局变量）相关参数
        layoutParams = createLayoutParams();

        // With LEFT|TOP gravity, layoutParams.x and y are offsets from the screen's top-left
        // corner, the same origin as the raw touch coordinates.
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP; // 调整悬浮窗口至左上角
    }

    public final void initViews() {
        // 获取屏幕宽高
        Point point = new Point();
        // The screen size is read once here and used for all later clamping and snapping.
        windowManager.getDefaultDisplay().getSize(point);
        screenWidth = point.x;
        screenHeight = point.y;

        // 悬浮球 所在布局
        rootLayout = rootView.findViewById(R.id.fl_root);

        ajxView = new AmapAjxView(context);
        ajxView.load(config.path, config.data, "AppFloatingWindow");
        // Config width and height are in dp; setSizeDp converts them to pixels.
        setSizeDp(config.width, config.height);
        rootLayout.addView(ajxView);
        setupTouchListener();
    }

    public final void setupTouchListener() {
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        recordDownPosition(event);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        onTouchMove(event);
                        break;
                    case MotionEvent.ACTION_UP:
                        onTouchUp(event);
                        break;
                    default:
                        break;
                }
                // Every event is consumed so that move and up events keep arriving after the down.
                // Taps reach the Ajx view only through onTouchUp.
                return true;
            }
        });
    }

    public final void setSizeDp(int width, int height) {
        width = DimensionUtils.dipToPixel(width);
        height = DimensionUtils.dipToPixel(height);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ajxView.getLayoutParams();
        // Before the view is added to rootLayout it has no params, so new ones are built. Later
        // calls from show resize the existing params in place.
        if (params == null) {
            params = new FrameLayout.LayoutParams(width, height);
        } else {
            params.width = width;
            params.height = height;
        }
        ajxView.setLayoutParams(params);
    }

    public final void recordDownPosition(MotionEvent event) {
        downRawX = (int) event.getRawX();
        downRawY = (int) event.getRawY();
    }

    /**
     * Each key is required. A missing or mistyped one throws a JSONException, which is logged, and
     * the half-filled config is returned with null strings and zero ints. The saved-position check
     * is then skipped, because it sits inside the try block.
     */
    public final FloatingWindowConfig parseConfig(String jsonStr) {
        FloatingWindowConfig config = new FloatingWindowConfig();
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            config.path = jsonObject.getString("path");
            config.data = jsonObject.getString("data");
            config.width = jsonObject.getInt("width");
            config.height = jsonObject.getInt("height");
            config.positionX = jsonObject.getInt("positionX");
            config.positionY = jsonObject.getInt("positionY");
            // 有保存过的位置时优先使用保存的位置
            int positionX = FloatingPositionStore.getSavedX();
            int positionY = FloatingPositionStore.getSavedY();
            // A saved (0, 0) counts as nothing saved, so a window stored exactly at the top-left
            // corner falls back to the JSON position.
            if (positionX != 0 || positionY != 0) {
                config.positionX = positionX;
                config.positionY = positionY;
            }

        } catch (JSONException e) {
            ErrorLogger.log(e);
        }
        return config;
    }

    /**
     * AppFloatingWindow移动
     *
     * @param event 触摸事件
     */
    public final void onTouchMove(MotionEvent event) {
        // 获取相对屏幕的坐标，即以屏幕左上角为原点
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();

        // 仅仅移动很小距离不算拖动
        if (!isDragging) {
            // Example with a 100x100 px window pressed at (500, 800): moving to x 540 is not yet a
            // drag, while x 550 or 450, which is half the width away, starts one. Once dragging
            // has started, the threshold is not checked again until touch up.
            if (Math.abs(x - downRawX) >= rootLayout.getMeasuredWidth() / 2 ||
                    Math.abs(y - downRawY) >= rootLayout.getMeasuredHeight() / 2) {
                isDragging = true;
            } else {
                isDragging = false;
                return;
            }
        }

        // Subtracting half the measured size centres the window under the finger. For example, a
        // finger at (300, 600) with a 100x100 window gives x=250 and y=550.
        layoutParams.x = x - rootLayout.getMeasuredWidth() / 2;
        layoutParams.y = y - rootLayout.getMeasuredHeight() / 2;
        clampPosition();
    }

    /**
     * Limits the top-left corner to [leftMargin, screenWidth - rightMargin] and [topMargin,
     * screenHeight - bottomMargin], then applies the params to the window. The limits apply to the
     * corner, not to the window's far edges.
     */
    public final void clampPosition() {
        // 防止超出屏幕
        if (layoutParams.y < edgeMargins.topMargin) {
            layoutParams.y = edgeMargins.topMargin;
        } else if (layoutParams.y > screenHeight - edgeMargins.bottomMargin) {
            layoutParams.y = screenHeight - edgeMargins.bottomMargin;
        }
        if (layoutParams.x < edgeMargins.leftMargin) {
            layoutParams.x = edgeMargins.leftMargin;
        } else if (layoutParams.x > screenWidth - edgeMargins.rightMargin) {
            layoutParams.x = screenWidth - edgeMargins.rightMargin;
        }
        windowManager.updateViewLayout(rootLayout, layoutParams);
    }

    /**
     * AppFloatingWindow松手
     *
     * @param event 触摸事件
     */
    public final void onTouchUp(MotionEvent event) {
        if (ajxView == null) {
            return;
        }
        // A touch that never passed the drag threshold is treated as a tap and forwarded to the
        // Ajx view. The edge snap below still runs after a tap.
        if (!isDragging) {
            AjxClickDispatcher.dispatchClick(event, ajxView);
        }
        // 获取相对屏幕的坐标，即以屏幕左上角为原点
        int x = (int) event.getRawX();
        // 最终停留在左边还是右边，取决于松手位置在屏幕的左半边还是右半边
        if (screenWidth / 2 > x) {
            layoutParams.x = edgeMargins.leftMargin;
        } else {
            layoutParams.x = screenWidth - rootLayout.getMeasuredWidth() - edgeMargins.rightMargin;
        }
        // The snapped position is saved so that parseConfig picks it up the next time the window
        // is constructed.
        FloatingPositionStore.savePosition(layoutParams.x, layoutParams.y);
        clampPosition();
        isDragging = false;
    }

    /**
     * Unlike onTouchUp, this decides the side from the window's current x rather than a finger
     * position. It only edits layoutParams, so callers must apply them afterwards.
     */
    public final void snapToEdgeX() {
        // 最终停留在左边还是右边，取决于悬浮窗口停留在屏幕的左半边还是右半边
        if (screenWidth / 2 > layoutParams.x) {
            layoutParams.x = edgeMargins.leftMargin;
        } else {
            layoutParams.x = screenWidth - rootLayout.getMeasuredWidth() - edgeMargins.rightMargin;
        }
    }

    /**
     * Clears ajxView, so a later onTouchUp returns early, and marks the window as not shown.
     */
    public void release() {
        if (rootView != null) {
            ajxView.destroy();
            ajxView = null;
            windowManager.removeView(rootView);
            context = null;
            shown = false;
        }
    }

    public void openUrl(String path) {
        // The app is brought to front even when the path is empty.
        bringAppToFront();
        if (TextUtils.isEmpty(path)) {
            return;
        }
        if (path.startsWith("http://") || path.startsWith("https://")) {
            openWebPage(path);
        } else {
            openAjxPage(path);
        }
    }

    public final void openAjxPage(String path) {
        AjxPageRouter navigator = NavigationManager.getCurrentRouter();
        if (navigator == null) {
            return;
        }
        RouteParams bundle = new RouteParams();
        bundle.putString("url", path);
        PageLauncher.startPageForResult(navigator, Ajx3Page.class, bundle, 99);
    }

    public final void openWebPage(String path) {
        H5ConfigData h5ConfigData = new H5ConfigData(path);
        WebPageRouter navigator = NavigationManager.getCurrentRouter();
        RouteParams bundle = new RouteParams();
        bundle.putObject("h5_config", h5ConfigData);
        // With no router, the bundle is built but no page is started.
        if (navigator == null) return;
        navigator.startPage(WebViewPage.class, bundle);
    }

    public WindowManager.LayoutParams createLayoutParams() {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // From Android O on, apps must use TYPE_APPLICATION_OVERLAY for windows shown over other
        // apps. Older versions use TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }

        layoutParams.format = PixelFormat.RGBA_8888;
        // NOT_FOCUSABLE and NOT_TOUCH_MODAL let key input and touches outside the window reach
        // whatever is below it. WATCH_OUTSIDE_TOUCH sends outside touches as ACTION_OUTSIDE, which
        // the touch listener ignores.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR |
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        return layoutParams;
    }

    /**
     * Resizes the Ajx view in dp, snaps to the nearer side by the current x, and applies the
     * clamped params. It expects showAt to have added the window already.
     */
    public void show(int width, int height) {
        setSizeDp(width, height);
        snapToEdgeX();
        clampPosition();
    }

    public void showAt(int x, int y) {
        // The window wraps its content, so its size follows the Ajx view set by setSizeDp.
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.x = x;
        layoutParams.y = y;
        snapToEdgeX();
        // WindowManager rejects adding a view that is already attached, so a shown window is
        // removed first.
        if (shown) {
            windowManager.removeView(rootView);
        }
        windowManager.addView(rootView, layoutParams);
        shown = true;
        // The requested x and y are saved before snapping, so the saved x can differ from where
        // the window actually sits.
        FloatingPositionStore.savePosition(x, y);
    }

    public void restorePosition() {
        // config already holds the saved position when one exists, because parseConfig replaced
        // the JSON values.
        showAt(config.positionX, config.positionY);
    }

    public boolean isShown() {
        return shown;
    }

    /**
     * Brings the app forward by firing an ACTION_MAIN PendingIntent for the current top activity's
     * class. Any failure is only logged.
     */
    public final void bringAppToFront() {
        Activity topActivity = AMapAppGlobal.getTopActivity();
        if (topActivity == null) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setClass(context, topActivity.getClass());
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
            pendingIntent.send();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }
}
