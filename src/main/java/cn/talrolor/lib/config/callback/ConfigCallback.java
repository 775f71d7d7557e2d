/*
 * Passes config text to the page's callback as one single-quoted JavaScript string.
 */
package cn.talrolor.lib.config.callback;

import cn.talrolor.lib.webview.component.jsmethod.BaseJSMethod;

/**
 * 配置文件内容回调给页面
 */
public class ConfigCallback extends BaseJSMethod {

    /**
     * @param content 配置文件内容, 读取失败时为空字符串
     */
    public void onConfigLoaded(String content) {
        executeScript("lib.config.onGetConfigStringCallback('%s');", toScriptString(content));
    }

    /**
     * 转成单引号JS字符串的内容
     */
    private static String toScriptString(String value) {
        // null becomes empty. Backslashes are doubled before quotes and line breaks are escaped,
        // so a\b becomes a\\b, not a\\\\b.
        if (value == null) {
            return "";
        }
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\r", "\\r").replace("\n", "\\n");
    }
}
