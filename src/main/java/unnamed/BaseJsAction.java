package unnamed;

import com.valdevia.jsaction.JavaScriptMethods;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 页面JS桥调用的原生动作
 */
public abstract class BaseJsAction {
    private JavaScriptMethods mJsMethods;

    public abstract void execute(JSONObject params, JsActionInfo jsAction) throws JSONException;

    /**
     * The bridge that runs this action, handed in by JavaScriptMethods.
     */
    public JavaScriptMethods getJsMethods() {
        return mJsMethods;
    }

    public void setJsMethods(JavaScriptMethods jsMethods) {
        mJsMethods = jsMethods;
    }
}
