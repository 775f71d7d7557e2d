/*
 * Callbacks a per-page JS method receives: the controller lifecycle from create to destroy,
 * WebView attach and detach, and key presses, where WebViewFragment stops at the first method that
 * returns true.
 */
package cn.talrolor.lib.webview.component.jsmethod;

import android.net.Uri;
import android.view.KeyEvent;

import cn.talrolor.lib.webview.component.PageController;
import cn.talrolor.lib.webview.component.controller.WebViewApi;

/**
 * Native 调用页面 JS 的方法集合，每个页面一个实例
 */
public interface JSMethod {

    void onControllerCreate(PageController controller, Uri uri, long eventId);

    void onControllerStart(PageController controller);

    void onControllerResume(PageController controller);

    void onControllerStop(PageController controller);

    void onControllerDestroy();

    void onWebViewAttached(WebViewApi api);

    void onWebViewDetached();

    /**
     * @return true 表示按键已被处理
     */
    boolean onKeyDown(int keyCode, KeyEvent event);
}
