/*
 * Carries one call's action name and its JavaScript callback function name.
 */
package unnamed;

/**
 * 一次JS调用：动作名与页面的回调
 */
public class JsActionInfo {
    public String action;
    public String callback;
}
