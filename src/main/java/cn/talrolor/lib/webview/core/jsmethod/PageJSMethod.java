package cn.talrolor.lib.webview.core.jsmethod;

import android.util.Log;

import cn.talrolor.lib.util.utils.JsonUtils;
import cn.talrolor.lib.webview.component.jsmethod.BaseJSMethod;
import cn.talrolor.lib.webview.core.model.NewPageParameter;

/**
 * <pre>
 *     desc   : 页面
 * </pre>
 */

public class PageJSMethod extends BaseJSMethod {

    public void notifyNewPage(NewPageParameter parameter) {
        // The JSON is placed inside single quotes and escaped as a JavaScript string literal.
        executeScript("lib.page.onNewPageCallback('%s');", escapeJsString(JsonUtils.toJson(parameter)));
    }

    private static String escapeJsString(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    public void notifyLayerClose() {
        executeScript("lib.page.onLayerCloseCallback();");
    }
    /**
     * Tells the page it is visible again, so it can refresh its content.
     */
    public void notifyPageWillAppear() {
        Log.d("返回刷新","onPageWillAppear");
        executeScript("lib.page.onPageWillAppear();");
    }

}
