/*
 * Bridges one WebView page to native actions: runAction attaches itself to a BaseJsAction and runs
 * it, and the action reaches callJs through getJsMethods to hand its result to the page's
 * callback.
 */
package com.valdevia.jsaction;

import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseJsAction;
import unnamed.JsActionContext;
import unnamed.JsActionInfo;

/**
 * 一个页面的JS桥：运行页面调用的动作，并把结果交给页面的回调
 */
public class JavaScriptMethods {
    private final JsActionContext mJsActionContext;
    private final WebView mWebView;

    public JavaScriptMethods(JsActionContext jsActionContext, WebView webView) {
        mJsActionContext = jsActionContext;
        mWebView = webView;
    }

    public JsActionContext getJsActionContext() {
        return mJsActionContext;
    }

    /**
     * setJsMethods must come before execute so the action can reach callJs while it runs.
     */
    public void runAction(BaseJsAction action, JSONObject params, JsActionInfo jsAction) throws JSONException {
        action.setJsMethods(this);
        action.execute(params, jsAction);
    }

    /**
     * Calls the page's callback with the result, on the WebView's thread.
     */
    public void callJs(String callback, String result) {
        mWebView.post(() -> mWebView.evaluateJavascript(callback + "(" + result + ")", null));
    }
}
