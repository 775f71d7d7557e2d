/*
 * Returns true when the page at sourceUri may run the script js.
 */
package cn.talrolor.lib.webview.component.bridge.interceptor;

import android.net.Uri;

/**
 * 判断某个页面是否允许执行JS
 */
public interface JsInterceptor {

    boolean isJsAllowed(Uri sourceUri, String js);
}
