// Stand-in for the DingTalk share SDK (outside code, not served here): written from its callers.
package com.android.dingtalk.share.ddsharemodule.message;

/**
 * The DingTalk app's response to a share: its result code and message.
 */
public class BaseResp {
    public static final int ERR_OK = 0;
    public static final int ERR_USER_CANCEL = -2;

    public int mErrCode;
    public String mErrStr;
}
