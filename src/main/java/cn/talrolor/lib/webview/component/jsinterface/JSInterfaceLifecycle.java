package cn.talrolor.lib.webview.component.jsinterface;

import android.content.Intent;
import android.net.Uri;

import cn.talrolor.lib.webview.component.PageController;
import cn.talrolor.lib.webview.component.controller.WebViewApi;

/**
 * jsInterface的生命周期回调，此类上的回调为接口，一般不要调用
 */
public interface JSInterfaceLifecycle {

    /**
     * 当有新的PageController创建
     *
     * @param controller pageController
     * @param uri        当前web页面的URI
     * @param eventId    事件ID
     */
    void onControllerCreate(PageController controller, Uri uri, long eventId);

    /**
     * 当PageController初始化完成，Activity onStart相同
     */
    void onControllerStart(PageController controller);

    /**
     * 当PageController初始化完成，Activity onResume相同
     */
    void onControllerResume(PageController controller);

    /**
     * PageController停止时
     *
     * @param controller pageController
     */
    void onControllerStop(PageController controller);

    /**
     * 当有PageController销毁时回调
     */
    void onControllerDestroy();

    /**
     * 当webview创建时回调
     */
    void onWebViewAttached(WebViewApi api);

    /**
     * 当webview被销毁时回调
     */
    void onWebViewDetached();

    /**
     * 当页面开始载入的时候被回调
     * @param uri url
     */
    void onPageStarted(WebViewApi api, Uri uri);

    /**
     * 当页面结束加载时被回调
     * @param uri url
     */
    void onPageFinished(WebViewApi api, Uri uri);

    /**
     * 页面加载错误
     * @param uri uri
     */
    void onPageError(WebViewApi api, Uri uri);

    /**
     * Activity Result
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

}
