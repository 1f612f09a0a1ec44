/*
 * Answers a JavaScript request for screen safe-area insets by echoing the action name and
 * reporting the status bar height as the top inset, with zero for the left, right and bottom. It
 * replies through the JS callback only when the JS methods exist and the action context is present
 * and active.
 */
package unnamed;

import com.valdevia.jsaction.JavaScriptMethods;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSafeAreaAction extends BaseJsAction {
    @Override
    public void execute(JSONObject params, JsActionInfo jsAction) throws JSONException {
        if (jsAction == null) return;

        JavaScriptMethods javaScriptMethods = getJsMethods();
        if (javaScriptMethods == null) {
            return;
        }
        JsActionContext jsActionContext = javaScriptMethods.getJsActionContext();
        if (jsActionContext == null || !jsActionContext.isActive()) {
            return;
        }
        JSONObject result = new JSONObject();
        result.put("_action", jsAction.action);

        result.put("left", 0);
        result.put("top", ScreenUtil.getStatusBarHeight(AppHolder.getContext()));
        result.put("right", 0);
        result.put("bottom", 0);

        javaScriptMethods.callJs(jsAction.callback, result.toString());
    }
}
