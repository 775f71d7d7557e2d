/*
 * Holds the WebView settings: cookies and the domain they belong to, a user agent suffix, zoom,
 * cache and layout modes, a download listener and a set of boolean switches. Only
 * WebViewConfigBuilder can create one. The builder sets just the cookie domain, cookies, user
 * agent suffix, download listener and zoom, so every other field keeps the default assigned here.
 * Callers read the values through the getters.
 */
package cn.talrolor.lib.webview.component.model;

import cn.talrolor.lib.webview.component.download.DownloadListener2;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * WebView 全局配置，由 {@link WebViewConfigBuilder} 创建
 */
public class WebViewConfig {
    /**
     * cookie 所属的域名
     */
    private String url;
    /**
     * LinkedHashMap keeps cookies in insertion order. Adding an existing key replaces its value
     * but keeps its first position: a=1, b=2, a=3 gives a=3, b=2.
     */
    private Map<String, String> cookies = new LinkedHashMap<>();
    /**
     * 追加在系统 UA 之后
     */
    private String userAgentSuffix;
    private ZoomLevel defaultZoom = ZoomLevel.MEDIUM;
    private CacheModel cacheModel = CacheModel.LOAD_DEFAULT;
    private LayoutMode layoutAlgorithm = LayoutMode.NORMAL;
    private DownloadListener2 downloadListener;
    private int initialScale = 0;
    private boolean loadsImagesAutomatically = true;
    private boolean blockNetworkImage = false;
    private boolean allowFileAccess = true;
    private boolean useWideViewPort = true;
    private boolean loadWithOverviewMode = true;
    private boolean builtInZoomControls = false;
    private boolean pluginEnabled = false;
    private boolean javaScriptCanOpenWindowsAutomatically = true;
    private boolean databaseEnabled = true;
    private boolean horizontalScrollbarOverlay = false;
    private boolean scrollBarFadingEnabled = true;

    private WebViewConfig() {
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getCookies() {
        // Returns a read-only view, not a copy: callers cannot change it, but it reflects later
        // changes to the map itself.
        return Collections.unmodifiableMap(cookies);
    }

    public String getUserAgentSuffix() {
        return userAgentSuffix;
    }

    public ZoomLevel getDefaultZoom() {
        return defaultZoom;
    }

    public CacheModel getCacheModel() {
        return cacheModel;
    }

    public LayoutMode getLayoutAlgorithm() {
        return layoutAlgorithm;
    }

    public DownloadListener2 getDownloadListener() {
        return downloadListener;
    }

    public int getInitialScale() {
        return initialScale;
    }

    public boolean isLoadsImagesAutomatically() {
        return loadsImagesAutomatically;
    }

    public boolean isBlockNetworkImage() {
        return blockNetworkImage;
    }

    public boolean isAllowFileAccess() {
        return allowFileAccess;
    }

    public boolean isUseWideViewPort() {
        return useWideViewPort;
    }

    public boolean isLoadWithOverviewMode() {
        return loadWithOverviewMode;
    }

    public boolean isBuiltInZoomControls() {
        return builtInZoomControls;
    }

    public boolean isPluginEnabled() {
        return pluginEnabled;
    }

    public boolean isJavaScriptCanOpenWindowsAutomatically() {
        return javaScriptCanOpenWindowsAutomatically;
    }

    public boolean isDatabaseEnabled() {
        return databaseEnabled;
    }

    public boolean isHorizontalScrollbarOverlay() {
        return horizontalScrollbarOverlay;
    }

    public boolean isScrollBarFadingEnabled() {
        return scrollBarFadingEnabled;
    }

    public static class WebViewConfigBuilder {
        /**
         * The single instance that each setter fills in place. build returns it without copying,
         * so setter calls made after build still change the returned config.
         */
        private final WebViewConfig config = new WebViewConfig();

        /**
         * @param userAgent 追加到 WebView 默认 UA 之后的内容
         */
        public WebViewConfigBuilder setUserAgent(String userAgent) {
            config.userAgentSuffix = userAgent;
            return this;
        }

        public WebViewConfigBuilder setCookieDomain(String cookieDomain) {
            config.url = cookieDomain;
            return this;
        }

        public WebViewConfigBuilder setDownloadListener(DownloadListener2 listener) {
            config.downloadListener = listener;
            return this;
        }

        public WebViewConfigBuilder addCookie(String key, String value) {
            // LinkedHashMap accepts null keys and values, so they are stored as given.
            config.cookies.put(key, value);
            return this;
        }

        public WebViewConfigBuilder setZoomLevel(ZoomLevel level) {
            config.defaultZoom = level;
            return this;
        }

        public WebViewConfig build() {
            return config;
        }
    }
}
