/*
 * Replies to a JavaScript action by echoing the action name and reporting the nearby-store feature
 * as 1 under the featrueList key.
 */
package unnamed;

import com.valdevia.jsaction.JavaScriptMethods;

import org.json.JSONObject;

public class NearbyStoreAction extends BaseJsAction {

    @Override
    public void execute(JSONObject params, JsActionInfo jsAction) {
        JavaScriptMethods javaScriptMethods = getJsMethods();
        if (javaScriptMethods == null) {
            return;
        }
        try {
            JSONObject jsObj = new JSONObject();
            jsObj.put("_action", jsAction.action);
            JSONObject object = new JSONObject();
            object.put("nearbyStore", 1);
            jsObj.put("featrueList", object);
            javaScriptMethods.callJs(jsAction.callback, jsObj.toString());

        } catch (Exception e) {
            LogUtil.logException(e);
        }

    }
}
