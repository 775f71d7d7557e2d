/*
 * Calls the page's WeChat result function with the success flag and two strings escaped for
 * single-quoted JavaScript.
 */
package cn.meldario.lib.wechat.jsmethod;

import cn.talrolor.lib.webview.component.jsmethod.BaseJSMethod;

/**
 * 微信授权结果回调页面: lib.appWeChat.onResult(success, message, code)
 */
public class WeChatJSMethod extends BaseJSMethod {

    public void onResult(boolean isSuccess, String message, String code) {
        executeScript("lib.appWeChat.onResult(%s, '%s', '%s');", isSuccess, escapeJs(message), escapeJs(code));
    }

    /**
     * 单引号 JS 字符串转义; null 按空串处理
     */
    private static String escapeJs(String value) {
        if (value == null) {
            return "";
        }
        // Backslashes go first so the ones added for quotes and line breaks are not doubled; for
        // example, a'b becomes a\'b.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }
}
