package cn.talrolor.lib.webview.component.controller;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import cn.talrolor.lib.webview.component.video.VideoContainerFactory;
import cn.talrolor.lib.webview.component.uri.interceptor.UriInterceptor;
import cn.talrolor.lib.webview.component.jsmethod.JSMethod;
import cn.talrolor.lib.webview.component.filechooser.FileChooser;
import cn.talrolor.lib.webview.component.jsinterface.JSInterfaceLifecycle;
import cn.talrolor.lib.webview.component.jsinterface.JsCallback;
import cn.talrolor.lib.webview.component.model.WebViewConfig;

import java.util.List;
import java.util.Map;

/**
 * In BaseWebViewController, only components registered before onControllerCreate receive the
 * create and attach calls. Ones added later get only the subsequent lifecycle calls.
 */
public interface WebViewApi {

    /**
     * 初始化 WebView
     *
     * @param setting 页面配置
     */
    void config(WebViewConfig setting);

    /**
     * In BaseWebViewController, registering a second interface under an existing name replaces the
     * first.
     */
    void addJSInterface(final String name, final JSInterfaceLifecycle jsInterface);

    void addUriInterceptor(final UriInterceptor uriInterceptor);
    
    /**
     * The id given to onControllerCreate. BaseWebViewController returns 0 before that call.
     */
    long getEventId();

    /**
     * BaseWebViewController returns its own collections here, so edits through them change which
     * components get lifecycle calls.
     */
    Map<String, JSInterfaceLifecycle> getJSInterfaces();

    List<UriInterceptor> getUriInterceptors();
    
    List<JSMethod> getJSMethods();

    /**
     * WebView 字体缩放大小
     *
     * @return 缩放尺寸
     */
    float getScale();

    void setFileChooser(final FileChooser fileChooser);

    void setVideoContainerFactory(final VideoContainerFactory videoContainerFactory);

    /**
     * @param indicator 滚动view的竖直、水平滚动条是否展示
     */
    void setScrollIndicator(final int indicator);

    /**
     * 调 js
     *
     * @param script   js 脚本
     * @param callback 回调
     */
    void executeScript(String script, JsCallback callback);

    /**
     * 加载 URL
     *
     * @param url URL
     */
    void loadUrl(String url);

    /**
     * 刷新
     */
    void reload();

    /**
     * 加载 html 静态内容
     *
     * @param assetHtml html 内容
     * @param mimeType  mimeType
     * @param encoding  content编码
     */
    void loadContentData(String assetHtml, String mimeType, String encoding);

    /**
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        数据
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * 返回上一页
     */
    void goBack();

    /**
     * 前进
     */
    void goForward();

    /**
     * 能否 back
     */
    boolean canGoBack();

    /**
     * 能否前进
     */
    boolean canGoForward();

    /**
     * 清除历史
     */
    void clearHistory();

    /**
     * 清除表单数据
     */
    void clearFormData();

    /**
     * 清除缓存
     */
    void clearCache();

    /**
     * 停止加载
     */
    void stopLoading();

    Context getContext();

    /**
     * 是否已加载
     */
    boolean isLoaded();

    /**
     * 创建 WebView
     *
     * @param context 上下文
     */
    View newWebView(Context context);

    String getUserAgent();

    /**
     * 获取 webView 当前 url
     *
     * @return 当前url
     */
    String getWebUrl();
    
    /**
     * The event id is forwarded unchanged to every registered component.
     */
    void onControllerCreate(final cn.talrolor.lib.webview.component.PageController pageController, final Uri uri, final long eventId);

    void onControllerResume(final cn.talrolor.lib.webview.component.PageController pageController);

    void onControllerStart(final cn.talrolor.lib.webview.component.PageController pageController);

    void onControllerStop(final cn.talrolor.lib.webview.component.PageController pageController);

    /**
     * In BaseWebViewController, this also empties all registered components, so the controller
     * must be configured again before reuse.
     */
    void onControllerDestroy();

    /**
     * Sets a single name/value pair for the url; the overload below takes a whole cookie string.
     */
    void setCookie(String url, String name, String value);

    void setCookie(String url, String cookie);

    String getCookie(String url);

    void removeSessionCookie();

    void removeAllCookie();

    /**
     * 获取webView的某一个property的属性值
     *
     * @param property 属性名称
     * @return property value
     */
    String getWebViewProperty(String property);
}
