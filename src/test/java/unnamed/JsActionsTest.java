/*
 * Runs native JS bridge actions against a live activity holding a WebView under Robolectric and
 * reads back what they sent. Each test builds a JsActionInfo with callback onResult, runs the
 * action through JavaScriptMethods.runAction, then idles the main looper so the posted
 * evaluateJavascript call runs. The argument of the last evaluated script is parsed as JSON and
 * checked. Cases cover the safe-area insets, the feature list, opening a URL with and without a
 * handling activity, and a finished page.
 */
package unnamed;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.apple.netcar.jhdriver.a0.A0Activity;
import com.valdevia.jsaction.JavaScriptMethods;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsActionsTest {
    private Activity activity;
    private WebView webView;
    private JavaScriptMethods bridge;

    @Before
    public void openPage() {
        activity = Robolectric.buildActivity(A0Activity.class).setup().get();
        webView = new WebView(activity);
        // Attaching matters: View.post on a detached view holds the runnable until attachment, so
        // callJs would never evaluate.
        activity.addContentView(webView, new ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        bridge = new JavaScriptMethods(new JsActionContext(activity), webView);
    }

    private void run(BaseJsAction action, String name, JSONObject params) throws Exception {
        JsActionInfo info = new JsActionInfo();
        info.action = name;
        info.callback = "onResult";
        bridge.runAction(action, params, info);
        // callJs posts to the WebView, so the main looper must be idled before the evaluated
        // script can be read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What reached the page's callback. */
    private JSONObject answer() throws Exception {
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("onResult(") && js.endsWith(")"));
        // Strips the leading onResult( and the trailing ) to leave the result JSON; for example
        // onResult({"success":1}) gives {"success":1}.
        return new JSONObject(js.substring("onResult(".length(), js.length() - 1));
    }

    @Test
    public void safeAreaReportsTheStatusBarAsTopInset() throws Exception {
        run(new GetSafeAreaAction(), "getSafeArea", new JSONObject());

        JSONObject answer = answer();
        // The expected top inset is read the same way ScreenUtil.getStatusBarHeight reads it.
        int statusBar = activity.getResources().getDimensionPixelSize(
                activity.getResources().getIdentifier("status_bar_height", "dimen", "android"));
        // A zero height would make the top check indistinguishable from the other three zero
        // insets.
        assertTrue(statusBar > 0);
        assertEquals("getSafeArea", answer.getString("_action"));
        assertEquals(0, answer.getInt("left"));
        assertEquals(statusBar, answer.getInt("top"));
        assertEquals(0, answer.getInt("right"));
        assertEquals(0, answer.getInt("bottom"));
    }

    @Test
    public void nearbyStoreReportsTheFeature() throws Exception {
        run(new NearbyStoreAction(), "getFeatureList", new JSONObject());

        JSONObject answer = answer();
        assertEquals("getFeatureList", answer.getString("_action"));
        assertEquals(1, answer.getJSONObject("featrueList").getInt("nearbyStore"));
    }

    @Test
    public void openUrlStartsABrowsableViewIntent() throws Exception {
        run(new OpenUrlAction(), "openUrl", new JSONObject().put("url", "https://example.com/a?b=1"));

        // getNextStartedActivity returns the intent the action started and removes it from the
        // queue.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://example.com/a?b=1", started.getDataString());
        // The intent must carry CATEGORY_BROWSABLE, not only ACTION_VIEW and the URL.
        assertTrue(started.hasCategory(Intent.CATEGORY_BROWSABLE));
        JSONObject answer = answer();
        assertEquals("openUrl", answer.getString("_action"));
        assertEquals(1, answer.getInt("success"));
    }

    @Test
    public void openUrlAnswersFailureWhenNothingCanOpenIt() throws Exception {
        // With checkActivities(true), startActivity throws ActivityNotFoundException when nothing
        // resolves, so the answer must report success 0 rather than the call failing.
        shadowOf(activity.getApplication()).checkActivities(true);

        run(new OpenUrlAction(), "openUrl", new JSONObject().put("url", "https://example.com/"));

        assertEquals(0, answer().getInt("success"));
    }

    @Test
    public void inactivePageGetsNoAnswerAndOpensNothing() throws Exception {
        // Finishing is enough for JsActionContext.isActive to report false; both actions must then
        // neither answer nor start anything.
        activity.finish();

        run(new GetSafeAreaAction(), "getSafeArea", new JSONObject());
        run(new OpenUrlAction(), "openUrl", new JSONObject().put("url", "https://example.com/"));

        // Null means no script was evaluated at all, not even an error answer.
        assertNull(shadowOf(webView).getLastEvaluatedJavascript());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
