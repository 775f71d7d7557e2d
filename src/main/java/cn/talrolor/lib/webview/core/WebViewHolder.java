/*
 * Looks up the WebViewApi implementation that is registered with the router under the key
 * WEBVIEW_TBS. Each call asks the router again.
 */
package cn.talrolor.lib.webview.core;

import com.sankuai.waimai.router.Router;

import cn.talrolor.lib.webview.component.controller.WebViewApi;

public class WebViewHolder {

    private static final String SERVICE_NAME = "WEBVIEW_TBS";

    public static WebViewApi getWebView() {
        return Router.getService(WebViewApi.class, SERVICE_NAME);

    }
}
