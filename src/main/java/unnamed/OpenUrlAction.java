/*
 * Opens a URL sent from JavaScript in an outside viewer through an ACTION_VIEW intent with the
 * browsable category. It reports success to the JS callback as 1 or 0. Nothing is sent back when
 * the JS methods are missing, or when the action context is missing or inactive.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;

import com.valdevia.jsaction.JavaScriptMethods;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenUrlAction extends BaseJsAction {

    @Override
    public void execute(JSONObject params, JsActionInfo jsAction) throws JSONException {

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

        try {
            String url = params.optString("url");

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // Clearing the component and selector leaves the system to resolve the intent by its
            // action, category and data alone.
            intent.setComponent(null);
            intent.setSelector(null);
            jsActionContext.getContext().startActivity(intent);

            result.put("success", 1);
            javaScriptMethods.callJs(jsAction.callback, result.toString());
        } catch (Exception e) {
            result.put("success", 0);
            javaScriptMethods.callJs(jsAction.callback, result.toString());
        }
    }
}
