/*
 * Builds a page for bridge tests from two dynamic proxies on a given activity: a PageController
 * that returns the activity and an empty component list, and a WebViewApi that records each
 * executeScript argument in scripts and returns the shared JS method list. attach and addJSMethod
 * run the controller callback before the WebView callback, the order in which the container
 * attaches them. lastScript then lets a test read back the newest callback with a given prefix.
 */
package cn.meldario.lib;

import android.support.v4.app.FragmentActivity;

import cn.talrolor.lib.webview.component.PageController;
import cn.talrolor.lib.webview.component.controller.WebViewApi;
import cn.talrolor.lib.webview.component.jsinterface.JSInterfaceLifecycle;
import cn.talrolor.lib.webview.component.jsmethod.JSMethod;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A web page as the container joins it for the bridges: a page controller on a real activity and
 * a WebView that records the scripts the app runs on the page. JS interfaces and JS methods are
 * attached as the container attaches them.
 */
public class FakePage {
    public final FragmentActivity activity;
    /**
     * Synchronized list; lastScript also holds its lock while walking it.
     */
    public final List<String> scripts = Collections.synchronizedList(new ArrayList<String>());
    private final List<JSMethod> jsMethods = new ArrayList<>();
    public final PageController controller;
    public final WebViewApi webView;

    public FakePage(final FragmentActivity activity) {
        this.activity = activity;
        // Each proxy answers only the methods it names; every other call falls to defaultValue.
        controller = (PageController) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{PageController.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        String name = method.getName();
                        if (name.equals("getActivity") || name.equals("getHostActivity")) {
                            return activity;
                        }
                        if (name.equals("getComponents")) {
                            // A new empty list on each call, so nothing added to it is kept.
                            return new ArrayList<>();
                        }
                        return defaultValue(method);
                    }
                });
        webView = (WebViewApi) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{WebViewApi.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        String name = method.getName();
                        if (name.equals("executeScript")) {
                            // The script is recorded, not run.
                            scripts.add((String) args[0]);
                            return null;
                        }
                        if (name.equals("getJSMethods")) {
                            return jsMethods;
                        }
                        if (name.equals("getContext")) {
                            return activity;
                        }
                        return defaultValue(method);
                    }
                });
    }

    /**
     * false for boolean, a zero of the matching type for int, long and float, and null for any
     * other return type.
     */
    private static Object defaultValue(Method method) {
        Class<?> type = method.getReturnType();
        if (type == boolean.class) {
            return false;
        }
        if (type == int.class || type == long.class || type == float.class) {
            return type == int.class ? (Object) 0 : type == long.class ? (Object) 0L : (Object) 0f;
        }
        return null;
    }

    public <T extends JSMethod> T addJSMethod(T method) {
        method.onControllerCreate(controller, null, 1);
        method.onWebViewAttached(webView);
        // Only JS methods go into the list getJSMethods returns; attached interfaces are not
        // tracked.
        jsMethods.add(method);
        return method;
    }

    public <T extends JSInterfaceLifecycle> T attach(T jsInterface) {
        jsInterface.onControllerCreate(controller, null, 1);
        jsInterface.onWebViewAttached(webView);
        return jsInterface;
    }

    /** The last script run on the page that starts with the prefix, or null. */
    public String lastScript(String prefix) {
        synchronized (scripts) {
            // Walks from the end so the newest match wins.
            for (int i = scripts.size() - 1; i >= 0; i--) {
                if (scripts.get(i).startsWith(prefix)) {
                    return scripts.get(i);
                }
            }
        }
        return null;
    }
}
