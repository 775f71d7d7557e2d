/*
 * Base for per-page JS methods. It keeps weak references to the PageController, set in
 * onControllerCreate, and to the WebViewApi, set on attach and cleared on detach. executeScript
 * formats a script and runs it on the main thread through that WebViewApi, or drops it with a
 * warning when none is attached. findView searches the controller's components by type. The other
 * lifecycle callbacks do nothing, and onKeyDown returns false.
 */
package cn.talrolor.lib.webview.component.jsmethod;

import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;

import cn.talrolor.lib.util.app.AppContext;
import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.webview.component.PageController;
import cn.talrolor.lib.webview.component.controller.WebViewApi;
import cn.talrolor.lib.webview.component.jsinterface.JsCallback;
import cn.talrolor.lib.widget.navigationbar.api.NavbarItem;

import java.lang.ref.WeakReference;

/**
 * JSMethod 的基础实现：生命周期为空实现，提供执行脚本的方法
 */
public abstract class BaseJSMethod implements JSMethod {
    /**
     * Held weakly, so this object does not keep the controller reachable; getController returns
     * null before onControllerCreate or once the controller is collected.
     */
    private WeakReference<PageController> weakController;
    /**
     * Set to null on detach, and while it is null executeScript drops every script with a warning.
     */
    private WeakReference<WebViewApi> weakWebView;

    /**
     * 执行脚本，不关心返回值
     *
     * @param format 脚本，可带 %s 等格式参数
     */
    protected void executeScript(String format, Object... args) {
        executeScript(null, format, args);
    }

    /**
     * 执行脚本，返回值交给 callback（在主线程执行）
     */
    protected void executeScript(final JsCallback callback, String format, Object... args) {
        // String.format runs only when args are given: executeScript("a(%s)", 5) sends "a(5)",
        // while a script with a literal % and no args is sent unchanged, with no format error.
        final String script = args == null || args.length == 0 ? format : String.format(format, args);
        final WebViewApi api = getWebView();
        if (api == null) {
            LOG.warning(LogModule.WEBVIEW, "WebView is detached, script: [%s]", script);
            return;
        }
        // On the main thread the call runs directly; from any other thread it is posted to the
        // main handler. The Runnable holds api itself, so the script still runs if the WebView
        // detaches before the post executes.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            api.executeScript(script, callback);
            return;
        }
        AppContext.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                api.executeScript(script, callback);
            }
        });
    }

    @SuppressWarnings("unchecked")
    protected <T extends NavbarItem> T findView(Class<T> clazz) {
        PageController controller = getController();
        if (controller != null) {
            for (NavbarItem component : controller.getComponents()) {
                // isAssignableFrom matches clazz and its subclasses, so the first matching
                // component in iteration order wins; this check is what makes the unchecked cast
                // hold.
                if (clazz.isAssignableFrom(component.getClass())) {
                    return (T) component;
                }
            }
        }
        // Null when the controller is gone or no component matches.
        return null;
    }

    protected PageController getController() {
        return weakController == null ? null : weakController.get();
    }

    protected WebViewApi getWebView() {
        return weakWebView == null ? null : weakWebView.get();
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
    public void onWebViewAttached(WebViewApi api) {
        this.weakWebView = new WeakReference<>(api);
    }

    @Override
    public void onWebViewDetached() {
        this.weakWebView = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}
