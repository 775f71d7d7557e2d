/*
 * Adapts one BaseWebView to Bugly's CrashReport.WebViewInterface by forwarding each call straight
 * to the wrapped view or to its settings. It keeps no state beyond that view, so the view given to
 * the constructor is the one whose pages are monitored.
 */
package cn.talrolor.lib.webview.tbs;

import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.bugly.crashreport.crash.h5.H5JavaScriptInterface;

/**
 * 把页面交给 Bugly 做 JS 异常监控
 */
public class WebViewCrashMonitor implements CrashReport.WebViewInterface {
    /**
     * Set once and never replaced; a null passed in would make every forwarded call throw
     * NullPointerException.
     */
    private final BaseWebView webView;

    public WebViewCrashMonitor(BaseWebView webView) {
        this.webView = webView;
    }

    @Override
    public String getUrl() {
        return webView.getUrl();
    }

    @Override
    public void setJavaScriptEnabled(boolean enabled) {
        webView.getSettings().setJavaScriptEnabled(enabled);
    }

    @Override
    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    @Override
    public void addJavascriptInterface(H5JavaScriptInterface jsInterface, String name) {
        webView.addJavascriptInterface(jsInterface, name);
    }

    @Override
    public CharSequence getContentDescription() {
        return webView.getContentDescription();
    }
}
