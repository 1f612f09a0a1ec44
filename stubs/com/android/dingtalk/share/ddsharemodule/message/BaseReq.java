// Stand-in for the DingTalk share SDK (outside code, not served here): written from its callers.
package com.android.dingtalk.share.ddsharemodule.message;

/**
 * A request the DingTalk app sends to this app.
 */
public class BaseReq {
}
