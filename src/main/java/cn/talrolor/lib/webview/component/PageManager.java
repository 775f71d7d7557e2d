/*
 * Process-wide registry for the web container. Static collections hold JSInterface classes by
 * window name, JSMethod classes, UriInterceptor page components and native activity names, and
 * getters expose read-only live views of them. init must run before openPage or openPageWithType,
 * which forward to the stored WebViewNavigator; without it they log a warning and return. The
 * alias methods delegate to register, registerJSMethod, openPage or openPageWithType, and the
 * singleton instance holds no state of its own.
 */
package cn.talrolor.lib.webview.component;

import android.content.Context;

import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.webview.component.jsinterface.JSInterfaceLifecycle;
import cn.talrolor.lib.webview.component.jsmethod.JSMethod;
import cn.talrolor.lib.webview.component.model.WebViewConfig;
import cn.talrolor.lib.webview.component.uri.interceptor.UriInterceptor;
import cn.talrolor.lib.widget.navigationbar.api.NavbarProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * web 页面管理：注册 JSInterface、JSMethod、页面组件和原生页面，打开 web 页面
 */
public class PageManager {
    private static final PageManager INSTANCE = new PageManager();

    private static WebViewConfig config;
    private static WebViewNavigator navigator;
    private static NavbarProvider navbarProvider;

    /**
     * LinkedHashMap keeps registration order. Registering a name again replaces its class but
     * keeps the name's original position.
     */
    private static final Map<String, Class<? extends JSInterfaceLifecycle>> jsInterfaces = new LinkedHashMap<>();
    private static final List<Class<? extends JSMethod>> jsMethods = new ArrayList<>();
    /**
     * These lists dedupe with contains, so registering a class twice keeps one entry at its first
     * position.
     */
    private static final List<Class<? extends UriInterceptor>> components = new ArrayList<>();
    /**
     * 原生页面（Activity 类名），第一个为首页
     */
    private static final List<String> pages = new ArrayList<>();

    private PageManager() {
    }

    public static PageManager getInstance() {
        return INSTANCE;
    }

    public static void init(WebViewConfig webViewConfig, WebViewNavigator webViewNavigator) {
        config = webViewConfig;
        navigator = webViewNavigator;
    }

    public static WebViewConfig getConfig() {
        return config;
    }

    public static WebViewNavigator getApi() {
        return navigator;
    }

    public static void setNavbarProvider(NavbarProvider provider) {
        navbarProvider = provider;
    }

    public static NavbarProvider getNavbarProvider() {
        return navbarProvider;
    }

    /* ---------- JSInterface ---------- */

    /**
     * @param name 页面中 window.[name] 的名字，同名时后注册的替换先注册的
     */
    public static void register(String name, Class<? extends JSInterfaceLifecycle> clazz) {
        LOG.info(LogModule.WEBVIEW, "Register JSInterface [%s]: [%s]", name, clazz.getName());
        jsInterfaces.put(name, clazz);
    }

    public static void registerJsInterface(String name, Class<? extends JSInterfaceLifecycle> clazz) {
        register(name, clazz);
    }

    public static void registerJSInterface(String name, Class<? extends JSInterfaceLifecycle> clazz) {
        register(name, clazz);
    }

    public static void addJsInterface(String name, Class<? extends JSInterfaceLifecycle> clazz) {
        register(name, clazz);
    }

    public static Map<String, Class<? extends JSInterfaceLifecycle>> getJSInterfaceClasses() {
        // Unmodifiable but live: registrations made later show up through a view obtained earlier.
        return Collections.unmodifiableMap(jsInterfaces);
    }

    /* ---------- 页面组件 ---------- */

    /**
     * 页面组件：UriInterceptor 跟随页面生命周期；JSMethod 形式的组件按 JSMethod 注册
     */
    @SuppressWarnings("unchecked")
    public static void register(Class<?> component) {
        // UriInterceptor is tested first, so a class that is both an interceptor and a JSMethod is
        // registered only as an interceptor. Anything else is logged and dropped.
        if (UriInterceptor.class.isAssignableFrom(component)) {
            if (!components.contains(component)) {
                components.add((Class<? extends UriInterceptor>) component);
            }
        } else if (JSMethod.class.isAssignableFrom(component)) {
            registerJSMethod((Class<? extends JSMethod>) component);
        } else {
            LOG.warning(LogModule.WEBVIEW, "Unknown page component: [%s]", component.getName());
        }
    }

    public static void registerComponent(Class<?> component) {
        register(component);
    }

    public static Iterable<Class<? extends UriInterceptor>> getUriInterceptorClasses() {
        return Collections.unmodifiableList(components);
    }

    /* ---------- JSMethod ---------- */

    public static void registerJSMethod(Class<? extends JSMethod> clazz) {
        if (!jsMethods.contains(clazz)) {
            jsMethods.add(clazz);
        }
    }

    public static void addJsMethod(Class<? extends JSMethod> clazz) {
        registerJSMethod(clazz);
    }

    public static void registerWebBridge(Class<? extends JSMethod> clazz) {
        registerJSMethod(clazz);
    }

    public static void registerScriptExecutor(Class<? extends JSMethod> clazz) {
        registerJSMethod(clazz);
    }

    public static void registerHandler(Class<? extends JSMethod> clazz) {
        registerJSMethod(clazz);
    }

    public static Iterable<Class<? extends JSMethod>> getJSMethodClasses() {
        return Collections.unmodifiableList(jsMethods);
    }

    /* ---------- 原生页面 ---------- */

    /**
     * @param activityClassName 原生页面的 Activity 类名，第一个注册的为首页
     */
    public static void registerPage(String activityClassName) {
        // Index 0 is the home page, and the contains check means a repeated call cannot move a
        // page to the front.
        if (!pages.contains(activityClassName)) {
            pages.add(activityClassName);
        }
    }

    public static List<String> getPages() {
        return Collections.unmodifiableList(pages);
    }

    /* ---------- 打开页面 ---------- */

    public void openPage(Context context, String url) {
        // navigator is set only by init, so calls made before it are logged with the URL and
        // ignored instead of failing.
        if (navigator == null) {
            LOG.warning(LogModule.WEBVIEW, "PageManager is not initialized, url: [%s]", url);
            return;
        }
        navigator.openPage(context, url);
    }

    public void open(Context context, String url) {
        openPage(context, url);
    }

    public void openUrl(Context context, String url) {
        openPage(context, url);
    }

    public void openPageWithType(Context context, String url, String type, String id) {
        if (navigator == null) {
            LOG.warning(LogModule.WEBVIEW, "PageManager is not initialized, url: [%s]", url);
            return;
        }
        // Uses the same init check as openPage. type and id are passed to the navigator unchanged,
        // together with the URL.
        navigator.openPageWithExtras(context, url, type, id);
    }

    public void openWithTag(Context context, String url, String type, String id) {
        openPageWithType(context, url, type, id);
    }
}
