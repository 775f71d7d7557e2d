/*
 * Page component callbacks: the controller lifecycle, page start, finish and error, title and
 * progress changes, and a veto over in-page URL loads. BaseComponent implements all of them as
 * no-ops, and WebViewFragment reaches the registered interceptors through
 * WebViewApi.getUriInterceptors.
 */
package cn.talrolor.lib.webview.component.uri.interceptor;

import android.net.Uri;

import cn.talrolor.lib.webview.component.PageController;
import cn.talrolor.lib.webview.component.controller.WebViewApi;

/**
 * 页面组件：跟随页面生命周期，并可拦截页面内的 URL 跳转
 */
public interface UriInterceptor {

    void onControllerCreate(PageController controller, Uri uri, long eventId);

    void onControllerStart(PageController controller);

    void onControllerResume(PageController controller);

    void onControllerStop(PageController controller);

    void onControllerDestroy();

    void onPageStarted(WebViewApi api, Uri uri);

    void onPageFinished(WebViewApi api, Uri uri);

    void onPageError(WebViewApi api, Uri uri);

    /**
     * @return true 表示已处理，WebView 不再加载该 URL
     */
    boolean shouldOverrideUrlLoading(WebViewApi api, Uri uri);

    void onReceivedTitle(WebViewApi api, String title);

    /**
     * ProgressComponent reads newProgress as a percentage and hides its bar at 100 or more.
     */
    void onProgressChanged(WebViewApi api, int newProgress);
}
