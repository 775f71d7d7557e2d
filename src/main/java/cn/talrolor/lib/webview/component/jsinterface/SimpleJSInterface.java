/*
 * Base implementation of JSInterfaceLifecycle for JS interface classes to extend.
 * onControllerCreate and onWebViewAttached store weak references to the page controller and web
 * view, and the protected helpers read them back to reach the activity, navbar components and JS
 * methods. Until those callbacks have run, or once the objects are collected, the helpers return
 * null. The other callbacks are empty, so a subclass overrides only the ones it needs, and
 * canPerformClickAction gives subclasses a per-action two-second lock against repeated clicks.
 */
package cn.talrolor.lib.webview.component.jsinterface;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Keep;
import android.support.v4.app.FragmentActivity;

import cn.talrolor.lib.util.app.AppContext;
import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.global.ThreadUtils;
import cn.talrolor.lib.webview.component.PageController;
import cn.talrolor.lib.webview.component.jsmethod.JSMethod;
import cn.talrolor.lib.webview.component.controller.WebViewApi;
import cn.talrolor.lib.widget.navigationbar.api.NavbarItem;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * jsInterface的简易实现
 */
@Keep
public class SimpleJSInterface implements JSInterfaceLifecycle {
    /**
     * The controller and web view are held weakly, so this object does not keep them reachable.
     * Every getter must therefore handle null.
     */
    private WeakReference<PageController> weakController;
    private WeakReference<WebViewApi> weakWebView;
    private volatile boolean webViewDetached = false;
    private long eventId;
    /**
     * Per-action click lock: false means locked, and a missing key counts as clickable. It is
     * guarded by this object's monitor.
     */
    private Map<String, Boolean> clickEnableStatus = new HashMap<>();

    /**
     * Returns true and locks the action for 2000 ms, or returns false if the action is still
     * locked. Example: two calls with "share" 500 ms apart give true and then false. After the
     * main-thread runnable resets the key, a third call gives true again.
     */
    protected synchronized boolean canPerformClickAction(final String action) {
        Boolean status = clickEnableStatus.get(action);
        boolean canClick = status == null ? true : status;
        if (!canClick) {
            LOG.warning(LogModule.WEBVIEW, "Can not click repeatedly, action: [%s]", action);
            return false;
        }
        clickEnableStatus.put(action, false);
        AppContext.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The reset runs later on the main thread, so it takes the same monitor as the
                // synchronized method before it writes the map.
                synchronized (SimpleJSInterface.this) {
                    clickEnableStatus.put(action, true);
                }
            }
        }, 2000);
        return true;
    }

    /**
     * Runs the command inline on the main thread. From any other thread it posts the command to
     * the main handler, so the command runs later and the caller does not wait for it.
     */
    protected void execute(Runnable command) {
        if (ThreadUtils.isOnMainThread()) {
            command.run();
        } else {
            AppContext.getMainHandler().post(command);
        }
    }

    /**
     * Returns the first controller component, in getComponents order, whose class is clazz or a
     * subclass of it. Returns null when none matches or no controller is reachable.
     */
    protected <T extends NavbarItem> T findView(Class<T> clazz) {
        if (weakController != null) {
            PageController controller = weakController.get();
            if (controller != null) {
                for (NavbarItem component : controller.getComponents()) {
                    if (component.getClass().equals(clazz) || clazz.isAssignableFrom(component.getClass())) {
                        return (T) component;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Uses the same matching as findView, but over the JS methods of the attached web view.
     */
    protected <T extends JSMethod> T findJSMethod(Class<T> clazz) {
        WebViewApi api = getWebView();
        if (api != null) {
            for (JSMethod m : api.getJSMethods()) {
                if (m.getClass().equals(clazz) || clazz.isAssignableFrom(m.getClass())) {
                    return (T) m;
                }
            }
        }
        return null;
    }

    protected WebViewApi getWebView() {
        return weakWebView == null ? null : weakWebView.get();
    }

    protected PageController getController() {
        return weakController != null ? weakController.get() : null;
    }

    protected FragmentActivity getActivity() {
        PageController controller = getController();
        if (controller != null) {
            return controller.getActivity();
        } else {
            return null;
        }
    }

    /**
     * getWebView can still return a detached web view, because onWebViewDetached only sets this
     * flag and keeps the reference.
     */
    protected boolean isWebViewDetached() {
        return webViewDetached;
    }

    protected long getEventId() {
        return eventId;
    }

    @Override
    public void onControllerCreate(final PageController controller, Uri uri, final long eventId) {
        this.weakController = new WeakReference<>(controller);
        this.eventId = eventId;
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
    public void onWebViewAttached(WebViewApi api) {
        this.weakWebView = new WeakReference<>(api);
        this.webViewDetached = false;
    }

    @Override
    public void onWebViewDetached() {
        this.webViewDetached = true;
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

}
