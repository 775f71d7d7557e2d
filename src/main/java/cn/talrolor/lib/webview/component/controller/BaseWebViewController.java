/*
 * Builds and owns the URI interceptors, JS interfaces and JS methods of one web page, then passes
 * each page lifecycle event on to them. config must run first: it stores the setting, creates one
 * instance of every class that PageManager registers, and sets the setting's cookies. Each
 * lifecycle call reaches interceptors first, then JS methods, then JS interfaces.
 * onControllerCreate also records the event id and then sends an attach notice.
 * onControllerDestroy sends a detach notice, sends destroy to every component and then clears all
 * three collections. Subclasses supply the WebView work itself, such as setCookie.
 */
package cn.talrolor.lib.webview.component.controller;

import android.content.Intent;
import android.net.Uri;

import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.webview.component.PageManager;
import cn.talrolor.lib.webview.component.video.VideoContainerFactory;
import cn.talrolor.lib.webview.component.uri.interceptor.UriInterceptor;
import cn.talrolor.lib.webview.component.jsmethod.JSMethod;
import cn.talrolor.lib.webview.component.filechooser.FileChooser;
import cn.talrolor.lib.webview.component.jsinterface.JSInterfaceLifecycle;
import cn.talrolor.lib.webview.component.model.WebViewConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * BaseWebViewController 基类, 管理 JSInterface 和 UriInterceptor, 提供公共逻辑
 */
public abstract class BaseWebViewController implements WebViewApi {

    private VideoContainerFactory videoContainerFactory; // 视频支持
    /**
     * Keyed by name, so adding a second interface under an existing name replaces the first.
     * Because this is a HashMap, the order in which interfaces get callbacks does not follow the
     * order they were added.
     */
    private final Map<String, JSInterfaceLifecycle> jsInterfaceMap = new HashMap<>(); // js最终桥接方法集合
    private final List<JSMethod> jsMethods = new ArrayList<>(); // js最终桥调用方法集合
    private FileChooser fileChooser;
    private WebViewConfig setting;
    private final List<UriInterceptor> uriInterceptors = new ArrayList<>();
    /**
     * Stays 0 until onControllerCreate stores the id it receives.
     */
    private long eventId;

    @Override
    public void config(final WebViewConfig setting) {
        // The setting must be non-null, since setCookies reads it below. Components are created
        // before cookies are set. Calling config again appends another instance of each
        // interceptor and JS method, while JS interfaces replace earlier ones by name.
        this.setting = setting;
        // 初始化 UriInterceptor
        newUriInterceptor();
        // 初始化 JSInterface
        newJSInterface();
        // 初始化 JSMethod
        newJSMethod();
        setCookies(setting);
    }

    /**
     * 初始化 UriInterceptor
     */
    private void newUriInterceptor() {
        // Each class is built through its no-argument constructor. A class that fails with
        // IllegalAccessException or InstantiationException is skipped, and the remaining classes
        // are still added.
        for (Class<? extends UriInterceptor> clazz : PageManager.getUriInterceptorClasses()) {
            try {
                addUriInterceptor(clazz.newInstance());
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 初始化 JSInterface
     */
    @SuppressWarnings({"ConstantConditions", "unchecked"})
    private void newJSInterface() {
        for (Map.Entry<String, Class<? extends JSInterfaceLifecycle>> entry : PageManager.getJSInterfaceClasses().entrySet()) {
            try {
                // The map key from PageManager becomes the interface name, so a failed
                // instantiation leaves that name unregistered.
                final JSInterfaceLifecycle jsInterface = entry.getValue().newInstance();
                addJSInterface(entry.getKey(), jsInterface);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 初始化 JSMethod
     */
    private void newJSMethod() {
        for (final Class<? extends JSMethod> clazz : PageManager.getJSMethodClasses()) {
            try {
                // A failure is logged with the class name and skipped, so one broken JSMethod does
                // not stop the others.
                JSMethod jsMethod = clazz.newInstance();
                this.jsMethods.add(jsMethod);
            } catch (IllegalAccessException | InstantiationException e) {
                LOG.error(LogModule.WEBVIEW,
                        e, "New JSMethod [%s] error", clazz.getName());
            }
        }
    }

    /**
     * 设置cookies
     */
    private void setCookies(final WebViewConfig setting) {
        // Every cookie is set against the same page URL from the setting. For example, entries a=1
        // and b=2 lead to setCookie(url, "a", "1") and then setCookie(url, "b", "2"). An empty map
        // sets nothing.
        for (Map.Entry<String, String> entry : setting.getCookies().entrySet()) {
            // 设置 cookie
            setCookie(setting.getUrl(), entry.getKey(), entry.getValue());
        }
    }

    @Override
    public void setVideoContainerFactory(final VideoContainerFactory videoContainerFactory) {
        this.videoContainerFactory = videoContainerFactory;
    }

    @Override
    public void addJSInterface(final String name, final JSInterfaceLifecycle jsInterface) {
        jsInterfaceMap.put(name, jsInterface);
    }

    @Override
    public void addUriInterceptor(final UriInterceptor uriInterceptor) {
        uriInterceptors.add(uriInterceptor);
    }

    @Override
    public long getEventId() {
        return eventId;
    }

    /**
     * js交互接口的实现类集合
     */
    @Override
    public Map<String, JSInterfaceLifecycle> getJSInterfaces() {
        // Returns the live map, not a copy, so a caller that changes it also changes which
        // components receive later lifecycle calls. The two list getters below behave the same
        // way.
        return jsInterfaceMap;
    }

    @Override
    public List<UriInterceptor> getUriInterceptors() {
        return uriInterceptors;
    }

    @Override
    public List<JSMethod> getJSMethods() {
        return jsMethods;
    }

    @Override
    public void setFileChooser(final FileChooser fileChooser) {
        this.fileChooser = fileChooser;
    }

    protected FileChooser getFileChooser() {
        return fileChooser;
    }

    protected VideoContainerFactory getVideoContainerFactory() {
        return videoContainerFactory;
    }

    public WebViewConfig getSetting() {
        return setting;
    }

    @Override
    public void onControllerCreate(final cn.talrolor.lib.webview.component.PageController pageController, final Uri uri, long eventId) {
        // The id is stored before the fan-out, so a component that calls getEventId during its own
        // create already sees the new value.
        this.eventId = eventId;
        // The attach notice is sent only after all three groups have received create, so a
        // component can rely on its own create having run first.
        for (UriInterceptor interceptor : getUriInterceptors()) {
            interceptor.onControllerCreate(pageController, uri, eventId);
        }

        for (JSMethod handler : jsMethods) {
            handler.onControllerCreate(pageController, uri, eventId);
        }

        for (JSInterfaceLifecycle lifecycle : jsInterfaceMap.values()) {
            lifecycle.onControllerCreate(pageController, uri, eventId);
        }
        // 告知 WebView 已可用
        onWebViewAttached();
    }

    /**
     * 通知 WebView 已可用
     */
    @SuppressWarnings("all")
    private void onWebViewAttached() {
        for (JSMethod jsMethod : jsMethods) {
            // Passes this controller so the component can call WebViewApi methods such as
            // executeScript. URI interceptors get no attach or detach notice.
            jsMethod.onWebViewAttached(this);
        }
        for (JSInterfaceLifecycle lifecycle : jsInterfaceMap.values()) {
            lifecycle.onWebViewAttached(this);
        }
    }

    @Override
    public void onControllerResume(final cn.talrolor.lib.webview.component.PageController pageController) {
        // Uses the same fixed order as create: interceptors, then JS methods, then JS interfaces.
        for (UriInterceptor interceptor : getUriInterceptors()) {
            interceptor.onControllerResume(pageController);
        }

        for (JSMethod fileHandler : jsMethods) {
            fileHandler.onControllerResume(pageController);
        }

        for (JSInterfaceLifecycle lifecycle : jsInterfaceMap.values()) {
            lifecycle.onControllerResume(pageController);
        }
    }

    @Override
    public void onControllerStart(final cn.talrolor.lib.webview.component.PageController pageController) {
        for (UriInterceptor interceptor : getUriInterceptors()) {
            interceptor.onControllerStart(pageController);
        }

        for (JSMethod fileHandler : jsMethods) {
            fileHandler.onControllerStart(pageController);
        }

        for (JSInterfaceLifecycle lifecycle : jsInterfaceMap.values()) {
            lifecycle.onControllerStart(pageController);
        }
    }

    @Override
    public void onControllerStop(final cn.talrolor.lib.webview.component.PageController pageController) {
        for (UriInterceptor interceptor : getUriInterceptors()) {
            interceptor.onControllerStop(pageController);
        }

        for (JSMethod fileHandler : jsMethods) {
            fileHandler.onControllerStop(pageController);
        }

        for (JSInterfaceLifecycle lifecycle : jsInterfaceMap.values()) {
            lifecycle.onControllerStop(pageController);
        }
    }

    @Override
    public void onControllerDestroy() {
        // 通知所有注册的组件，WebView 即将销毁
        onWebViewDetached();
        
        for (UriInterceptor interceptor : getUriInterceptors()) {
            interceptor.onControllerDestroy();
        }

        for (JSMethod handler : jsMethods) {
            handler.onControllerDestroy();
        }

        for (JSInterfaceLifecycle lifecycle : jsInterfaceMap.values()) {
            lifecycle.onControllerDestroy();
        }
        // After clearing, later lifecycle calls and activity results reach no component until
        // config fills the collections again.
        uriInterceptors.clear();
        jsMethods.clear();
        jsInterfaceMap.clear();
    }

    /**
     * 通知 WebView 即将销毁
     */
    private void onWebViewDetached() {
        for (JSMethod jsMethod : jsMethods) {
            jsMethod.onWebViewDetached();
        }
        for (JSInterfaceLifecycle lifecycle : jsInterfaceMap.values()) {
            lifecycle.onWebViewDetached();
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only JS interfaces receive activity results. Interceptors and JS methods are not called
        // here.
        for (JSInterfaceLifecycle lifecycle : jsInterfaceMap.values()) {
            lifecycle.onActivityResult(requestCode, resultCode, data);
        }
    }
}
