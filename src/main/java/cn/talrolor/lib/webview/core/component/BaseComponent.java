/*
 * Base UriInterceptor whose callbacks do nothing and whose shouldOverrideUrlLoading returns false,
 * so URLs load normally; onControllerCreate keeps a weak reference to the controller. Subclasses
 * override only the callbacks they need. They reach page views through findPageView, which works
 * only when the controller is a WebViewFragment.
 */
package cn.talrolor.lib.webview.core.component;

import android.net.Uri;
import android.view.View;

import cn.talrolor.lib.webview.component.PageController;
import cn.talrolor.lib.webview.component.controller.WebViewApi;
import cn.talrolor.lib.webview.component.uri.interceptor.UriInterceptor;
import cn.talrolor.lib.webview.core.fragment.WebViewFragment;

import java.lang.ref.WeakReference;

/**
 * 页面组件的空实现
 */
public abstract class BaseComponent implements UriInterceptor {
    /**
     * Held weakly, so a component does not keep the page reachable; getController returns null
     * before onControllerCreate or after the controller is collected.
     */
    private WeakReference<PageController> weakController;

    protected PageController getController() {
        return weakController == null ? null : weakController.get();
    }

    /**
     * 页面布局中的视图
     */
    protected View findPageView(int id) {
        PageController controller = getController();
        if (controller instanceof WebViewFragment) {
            return ((WebViewFragment) controller).findPageView(id);
        }
        // Null for any other controller type, for a collected controller, or when the fragment has
        // no view.
        return null;
    }

    @Override
    public void onControllerCreate(PageController controller, Uri uri, long eventId) {
        this.weakController = new WeakReference<>(controller);
    }

    @Override
    public void onControllerStart(PageController controller) {
    }

    @Override
    public void onControllerResume(PageController controller) {
    }

    @Override
    public void onControllerStop(PageController controller) {
    }

    @Override
    public void onControllerDestroy() {
    }

    @Override
    public void onPageStarted(WebViewApi api, Uri uri) {
    }

    @Override
    public void onPageFinished(WebViewApi api, Uri uri) {
    }

    @Override
    public void onPageError(WebViewApi api, Uri uri) {
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebViewApi api, Uri uri) {
        return false;
    }

    @Override
    public void onReceivedTitle(WebViewApi api, String title) {
    }

    @Override
    public void onProgressChanged(WebViewApi api, int newProgress) {
    }
}
