/*
 * Static logic for a share-result activity, each method taking the Activity it acts on so the
 * activity can delegate its lifecycle and share callbacks here. onCreate passes the launching
 * intent to DDShareApi.handleIntent, which calls onReq or onResp on the given handler. onResp
 * turns the result code into one of three toast messages and closes the page.
 */
package com.autonavi.minimap.ddshare;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.widget.Toast;

import com.android.dingtalk.share.ddsharemodule.DDShareApi;
import com.android.dingtalk.share.ddsharemodule.IDDAPIEventHandler;
import com.android.dingtalk.share.ddsharemodule.message.BaseReq;
import com.android.dingtalk.share.ddsharemodule.message.BaseResp;
import com.apple.netcar.jhdriver.R;

/**
 * 钉钉分享结果页的逻辑：把钉钉回传的结果交给分享SDK，提示用户后关闭页面
 */
public class DDShareActivityUtil {

    /**
     * 中转页不显示菜单
     */
    public static boolean onCreatePanelMenu(int featureId, Menu menu) {
        return false;
    }

    public static void onCreate(Bundle savedInstanceState, Activity activity, IDDAPIEventHandler handler) {
        // An intent that holds no share result leaves nothing to show.
        if (!DDShareApi.handleIntent(activity.getIntent(), handler)) {
            activity.finish();
        }
    }

    /**
     * A request from the sharing app shows nothing; the page just closes.
     */
    public static void onReq(BaseReq req, Activity activity) {
        activity.finish();
    }

    /**
     * Any code other than ERR_OK and ERR_USER_CANCEL, for example -3, falls through to the failure
     * message.
     */
    public static void onResp(BaseResp resp, Activity activity) {
        int message;
        if (resp.mErrCode == BaseResp.ERR_OK) {
            message = R.string.ddshare_success;
        } else if (resp.mErrCode == BaseResp.ERR_USER_CANCEL) {
            message = R.string.ddshare_cancel;
        } else {
            message = R.string.ddshare_failed;
        }
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        activity.finish();
    }

    /**
     * 中转页关闭时不播放动画
     */
    public static void finish(Activity activity) {
        // Passing 0, 0 removes the exit animation; overridePendingTransition only affects the
        // transition just requested, so this must run right after the activity's finish call.
        activity.overridePendingTransition(0, 0);
    }
}
