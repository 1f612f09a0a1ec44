// Stand-in for the DingTalk share SDK (outside code, not served here): written from its callers.
package com.android.dingtalk.share.ddsharemodule;

import android.content.Intent;

import com.android.dingtalk.share.ddsharemodule.message.BaseReq;
import com.android.dingtalk.share.ddsharemodule.message.BaseResp;

/**
 * Reads the intent the DingTalk app sends back and hands its request or response to the handler.
 */
public final class DDShareApi {
    /** Which of the two the intent holds: COMMAND_REQ or COMMAND_RESP. */
    public static final String EXTRA_COMMAND = "ddshare_command";
    public static final String EXTRA_ERR_CODE = "ddshare_err_code";
    public static final String EXTRA_ERR_STR = "ddshare_err_str";
    public static final int COMMAND_REQ = 1;
    public static final int COMMAND_RESP = 2;

    private DDShareApi() {
    }

    /**
     * Returns false, calling nothing, when the intent holds neither a request nor a response.
     */
    public static boolean handleIntent(Intent intent, IDDAPIEventHandler handler) {
        switch (intent.getIntExtra(EXTRA_COMMAND, 0)) {
            case COMMAND_REQ:
                handler.onReq(new BaseReq());
                return true;
            case COMMAND_RESP:
                BaseResp resp = new BaseResp();
                // A response without a result code did not succeed.
                resp.mErrCode = intent.getIntExtra(EXTRA_ERR_CODE, -1);
                resp.mErrStr = intent.getStringExtra(EXTRA_ERR_STR);
                handler.onResp(resp);
                return true;
            default:
                return false;
        }
    }
}
