/*
 * Implements the WebView controller API on top of the TBS/X5 WebView and registers itself with the
 * router under the key "WEBVIEW_TBS". newWebView creates one BaseWebView the first time it runs
 * and attaches a WebViewClient and a WebChromeClient. These clients pass page start, finish,
 * main-frame error, title and progress events to the URI interceptors and JS interfaces kept by
 * the base class, interceptors first. config must run after newWebView, because it reads the
 * webView and context set there, and it maps a WebViewConfig onto WebSettings. onControllerDestroy
 * detaches both clients before tearing the view down.
 */
package cn.talrolor.lib.webview.tbs;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.Keep;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import cn.talrolor.lib.util.activity.ActivityStack;
import cn.talrolor.lib.util.app.AppContext;
import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.system.ApkInstaller;
import cn.talrolor.lib.util.text.StringUtils;
import cn.talrolor.lib.util.utils.JsonUtils;
import cn.talrolor.lib.webview.component.controller.BaseWebViewController;
import cn.talrolor.lib.webview.component.controller.WebViewApi;
import cn.talrolor.lib.webview.component.download.DownloadListener2;
import cn.talrolor.lib.webview.component.filechooser.FileChooserCallback;
import cn.talrolor.lib.webview.component.jsinterface.JSInterfaceLifecycle;
import cn.talrolor.lib.webview.component.jsinterface.JsCallback;
import cn.talrolor.lib.webview.component.model.CacheModel;
import cn.talrolor.lib.webview.component.model.LayoutMode;
import cn.talrolor.lib.webview.component.model.WebViewConfig;
import cn.talrolor.lib.webview.component.model.ZoomLevel;
import cn.talrolor.lib.webview.component.uri.interceptor.UriInterceptor;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.sankuai.waimai.router.annotation.RouterService;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * TbsSDK
 */
@RouterService(interfaces = WebViewApi.class, key = "WEBVIEW_TBS")
public class TbsWebViewController extends BaseWebViewController {
    /**
     * The one WebView behind this controller, created on the first newWebView and reused after
     * that; nearly every method calls it directly, so they need newWebView to have run first.
     */
    private BaseWebView webView;
    /**
     * Context from the most recent newWebView call; used to start tel: intents and, in config, to
     * read the debuggable flag and the cache directory.
     */
    Context context;
    /**
     * Decides which navigations leave the WebView and turns page lifecycle events into interceptor
     * and JS-interface callbacks.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            super.onPageStarted(webView, url, favicon);
            // The Uri is parsed once and shared by all listeners; interceptors are notified before
            // JS interfaces, and the same order is used on finish and error.
            Uri uri = Uri.parse(url);
            for (UriInterceptor uriInterceptor : TbsWebViewController.this.getUriInterceptors()) {
                uriInterceptor.onPageStarted(TbsWebViewController.this, uri);
            }
            for (JSInterfaceLifecycle jSInterfaceLifecycle : TbsWebViewController.this.getJSInterfaces().values()) {
                jSInterfaceLifecycle.onPageStarted(TbsWebViewController.this, uri);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url) {
            // Checks run in a fixed order and the first match wins: empty URL, tel:, PayTask
            // interception, the weixin pay scheme, an .apk link, then http(s) interceptors;
            // anything left returns false so the WebView loads it itself.
            Log.d("页面开始加载", url);
            if (StringUtils.isEmpty(url)) {
                return false;
            }
            // Returning true after starting the VIEW intent stops the WebView from trying to load
            // the tel: scheme as a page.
            if (url.startsWith("tel:")) {
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                context.startActivity(intent);
                return true;
            }

            Log.d("支付宝路径信息", JsonUtils.toJson(url));
            // Every non-empty, non-tel URL is offered to PayTask, built with the activity
            // currently on top of ActivityStack, before any other handling.
            PayTask task = new PayTask(ActivityStack.getInstance().getCurrentActivity());
            boolean isIntercepted = task.payInterceptorWithUrl(url, true, new H5PayCallback() {
                @Override
                public void onPayResult(final com.alipay.sdk.util.H5PayResultModel result) {
                    Log.d("支付宝返回信息", JsonUtils.toJson(result));
                    // The result is handled 500 ms later on the main handler, so both
                    // evaluateJavascript calls run on the UI thread.
                    AppContext.getMainHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The page is first told it will appear again, and only then is the
                            // payment outcome reported to it.
                            webView.evaluateJavascript("lib.page.onPageWillAppear();", new ValueCallback() {
                                @Override
                                public void onReceiveValue(final Object value) {
                                    handleResult((String) value);
                                }

                                public void handleResult(final String result) {

                                }
                            });
                            // Starts with the default label; result codes "6001", "6002" and
                            // "4000" each pick a different fixed label, and a null or any other
                            // code keeps the default. For example, code "6002" skips the first
                            // test, matches the second and sets the second label.
                            String code = "处理成功";
                            if (result.getResultCode() != null && result.getResultCode().equals("6001")) {
                                code = "用户取消";
                            } else if (result.getResultCode() != null && result.getResultCode().equals("6002")) {
                                code = "网络异常";
                            } else if (result.getResultCode() != null && result.getResultCode().equals("4000")) {
                                code = "支付宝异常";
                            }
                            Log.d("支付返回刷新", code + "");
                            // The label is placed between single quotes inside the script text;
                            // this only works because every label is a fixed constant with no
                            // quote in it.
                            webView.evaluateJavascript("lib.page.onPayRefresh('" + code + "');", new ValueCallback() {
                                @Override
                                public void onReceiveValue(final Object value) {
                                    handleResult((String) value);
                                }

                                public void handleResult(final String result) {

                                }
                            });
                        }
                    }, 500L);

                }
            });

            // 支付宝支付链接由 PayTask 拦截，拦截后不再交给 WebView 加载
            if (isIntercepted) {
                return true;
            }

            // Opened with ACTION_VIEW from the top activity so an installed app can handle the
            // scheme; returning true keeps the WebView from loading it.
            if (url.startsWith("weixin://wap/pay?")) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setData(Uri.parse(url));
                ActivityStack.getInstance().getCurrentActivity().startActivity(intent);
                return true;
            }

            WebView.HitTestResult hitTestResult = view.getHitTestResult();
            if (hitTestResult != null) {
                int type = hitTestResult.getType();
                String path = Uri.parse(url).getPath();
                if ((type == WebView.HitTestResult.SRC_ANCHOR_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) && path != null && path.toLowerCase().endsWith(".apk")) {
                    ApkInstaller.install(AppContext.getContext(), url, true);
                    return true;
                }
            }

            // Only http and https URLs reach the interceptors; the first one that returns true
            // consumes the navigation and the rest are not asked.
            if (url.startsWith("http://") || url.startsWith("https://")) {
                Uri uri = Uri.parse(url);
                for (UriInterceptor uriInterceptor : TbsWebViewController.this.getUriInterceptors()) {
                    if (uriInterceptor.shouldOverrideUrlLoading(TbsWebViewController.this, uri)) {
                        return true;
                    }
                }
                return false;
            }
            // Other schemes such as about: or file: fall through and load in the WebView.
            return false;
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            Uri uri = Uri.parse(url);
            for (UriInterceptor uriInterceptor : TbsWebViewController.this.getUriInterceptors()) {
                uriInterceptor.onPageFinished(TbsWebViewController.this, uri);
            }
            for (JSInterfaceLifecycle jSInterfaceLifecycle : TbsWebViewController.this.getJSInterfaces().values()) {
                jSInterfaceLifecycle.onPageFinished(TbsWebViewController.this, uri);
            }
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            super.onReceivedError(webView, errorCode, description, failingUrl);
            // Logs both the page currently shown and the URL that failed, since they differ when a
            // subresource fails.
            LOG.warning(LogModule.WEBVIEW, "url: [%s], requestUrl: [%s], errorCode: [%s], errorMsg: [%s]", TbsWebViewController.this.webView.getUrl(), failingUrl, errorCode, description);
            // On API 23 and above this older callback only logs, and notification is left to the
            // request-based overload below; below 23 listeners are notified here with the failing
            // URL.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return;
            }
            Uri uri = Uri.parse(failingUrl);
            for (UriInterceptor uriInterceptor : TbsWebViewController.this.getUriInterceptors()) {
                uriInterceptor.onPageError(TbsWebViewController.this, uri);
            }
            for (JSInterfaceLifecycle jSInterfaceLifecycle : TbsWebViewController.this.getJSInterfaces().values()) {
                jSInterfaceLifecycle.onPageError(TbsWebViewController.this, uri);
            }
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
            super.onReceivedError(webView, webResourceRequest, webResourceError);
            LOG.warning(LogModule.WEBVIEW, "url: [%s], requestUrl: [%s], errorCode: [%s], errorMsg: [%s]", TbsWebViewController.this.webView.getUrl(), webResourceRequest.getUrl(), webResourceError.getErrorCode(), webResourceError.getDescription());
            // Only main-frame failures count as page errors; failed images, scripts and other
            // subresources are only logged.
            if (webResourceRequest.isForMainFrame()) {
                Uri uri = webResourceRequest.getUrl();
                for (UriInterceptor uriInterceptor : TbsWebViewController.this.getUriInterceptors()) {
                    uriInterceptor.onPageError(TbsWebViewController.this, uri);
                }
                for (JSInterfaceLifecycle jSInterfaceLifecycle : TbsWebViewController.this.getJSInterfaces().values()) {
                    jSInterfaceLifecycle.onPageError(TbsWebViewController.this, uri);
                }
            }
        }

        @Override
        public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
            super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
            // HTTP status errors are only logged, and neither interceptors nor JS interfaces are
            // notified.
            LOG.warning(LogModule.WEBVIEW, "url: [%s], requestUrl: [%s], reason: [%s], statusCode: [%s]", webView.getUrl(), webResourceRequest.getUrl(), webResourceResponse.getReasonPhrase(), webResourceResponse.getStatusCode());
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            LOG.warning(LogModule.WEBVIEW, "url: [%s], primaryError: [%s], sslError: [%s]", view.getUrl(), error.getPrimaryError(), error);
            // Every certificate error cancels the request, super is not called, and listeners get
            // no page-error callback from here.
            handler.cancel();
        }
    };

    /**
     * Bound to the current webView; rebuilt on each newWebView and handed to the crash reporter on
     * progress changes.
     */
    private WebViewCrashMonitor crashReport;


    /**
     * customView and customViewCallback hold the fullscreen state from onShowCustomView until
     * onHideCustomView.
     */
    private WebChromeClient webChromeClient = new WebChromeClient() {
        private View customView;
        private IX5WebChromeClient.CustomViewCallback customViewCallback;

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // Only ERROR-level console messages are logged; the message is still passed to super
            // in every case.
            ConsoleMessage.MessageLevel level = consoleMessage.messageLevel();
            switch (level) {
                case ERROR:
                    LOG.info(LogModule.WEBVIEW, "前端错误信息: [%s]", consoleMessage.message());
                    break;
            }
            return super.onConsoleMessage(consoleMessage);
        }

        @Override
        public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
            super.onShowCustomView(view, customViewCallback);
            LOG.info(LogModule.WEBVIEW, "播放视频", "全屏播放");
            // INVISIBLE hides the page but keeps its layout space. If the container factory or its
            // container is null, the fullscreen view is not attached, but it is still recorded so
            // that a later hide restores the page.
            webView.setVisibility(View.INVISIBLE);
            if (TbsWebViewController.this.getVideoContainerFactory() != null) {
                ViewGroup container = TbsWebViewController.this.getVideoContainerFactory().getContainer();
                if (container != null) {
                    container.addView(view);
                }
            }
            customView = view;
            this.customViewCallback = customViewCallback;
        }

        @Override
        public void onHideCustomView() {
            LOG.info(LogModule.WEBVIEW, "播放视频", "全屏隐藏");
            // The callback is notified and cleared before the view is removed. Visibility is only
            // restored if a custom view was recorded, so a second hide call does nothing.
            if (customViewCallback != null) {
                customViewCallback.onCustomViewHidden();
                customViewCallback = null;
            }
            if (customView != null) {
                webView.setVisibility(View.VISIBLE);
                if (TbsWebViewController.this.getVideoContainerFactory() != null) {
                    ViewGroup container = TbsWebViewController.this.getVideoContainerFactory().getContainer();
                    if (container != null) {
                        container.removeView(customView);
                    }
                }
                customView = null;
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            for (UriInterceptor uriInterceptor : TbsWebViewController.this.getUriInterceptors()) {
                uriInterceptor.onReceivedTitle(TbsWebViewController.this, title);
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            for (UriInterceptor uriInterceptor : TbsWebViewController.this.getUriInterceptors()) {
                uriInterceptor.onProgressChanged(TbsWebViewController.this, newProgress);
            }
            // Runs on every progress change, so the monitor is registered many times per load; it
            // stays null until newWebView has run.
            if (crashReport != null) {
                CrashReport.setJavascriptMonitor(crashReport, true);
            }
        }



        // Each openFileChooser variant forwards to the configured chooser with the arguments it
        // received. With no chooser, uploadCallback is never called. @Keep holds these methods
        // through code shrinking, since the first two are not marked as overrides.
        @Keep
        public void openFileChooser(final ValueCallback<Uri> uploadCallback) {
            if (TbsWebViewController.this.getFileChooser() != null) {
                TbsWebViewController.this.getFileChooser().openFileChooser(new FileChooserCallback<Uri>() {
                    @Override
                    public void onResult(Uri uri) {
                        if (uploadCallback != null) {
                            uploadCallback.onReceiveValue(uri);
                        }
                    }
                }
                );
            }
        }

        @Keep
        public void openFileChooser(final ValueCallback uploadCallback, String acceptType) {
            if (TbsWebViewController.this.getFileChooser() != null) {
                TbsWebViewController.this.getFileChooser().openFileChooser(new FileChooserCallback<Uri>() {
                    @Override
                    public void onResult(Uri uri) {
                        if (uploadCallback != null) {
                            uploadCallback.onReceiveValue(uri);
                        }
                    }
                }, acceptType);
            }
        }

        @Keep
        @Override
        public void openFileChooser(final ValueCallback<Uri> uploadCallback, String acceptType, String capture) {
            if (TbsWebViewController.this.getFileChooser() != null) {
                TbsWebViewController.this.getFileChooser().openFileChooser(new FileChooserCallback<Uri>() {
                    @Override
                    public void onResult(Uri uri) {
                        if (uploadCallback != null) {
                            uploadCallback.onReceiveValue(uri);
                        }
                    }
                }, acceptType, capture);
            }
        }

        @Keep
        @Override
        public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> uploadCallback, FileChooserParams filechooserparams) {
            if (TbsWebViewController.this.getFileChooser() != null) {
                TbsWebViewController.this.getFileChooser().onShowFileChooser(new FileChooserCallback<Uri[]>() {
                    @Override
                    public void onResult(Uri[] uris) {
                        if (uploadCallback != null) {
                            uploadCallback.onReceiveValue(uris);
                        }
                    }
                }
                );
            }
            return true;
        }

    };

    @Override
    public View newWebView(Context context) {
        LOG.info(LogModule.WEBVIEW, "Create WebView TBS");

        // Updated on every call even when the existing view is reused, so config may use a newer
        // context than the one the view was built with.
        this.context = context;

        // Only the first call builds and wires the view; later calls return the same instance.
        if (webView == null) {
            webView = new BaseWebView(context);
            webView.setWebViewClient(webViewClient);
            webView.setWebChromeClient(webChromeClient);
            webView.setVerticalFadingEdgeEnabled(false);
            webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            // A non-null X5 extension means the X5 kernel loaded; otherwise the view runs on the
            // system kernel, and this is only logged.
            if (webView.getX5WebViewExtension() != null) {
                LOG.info(LogModule.WEBVIEW, "Load WebView TBS success");
            } else {
                LOG.warning(LogModule.WEBVIEW, "Load WebView System success");
            }
        }
        // A new crash monitor is created on every call, even when the webView is reused.
        crashReport = new WebViewCrashMonitor(webView);
        return webView;
    }


    @Override
    public void onControllerDestroy() {
        super.onControllerDestroy();
        if (webView != null) {
            try {
                // The clients are detached first, so loading about:blank and closing the window do
                // not fire interceptor or JS-interface callbacks. Any exception during teardown is
                // printed and swallowed.
                webView.setWebViewClient(null);
                webView.setWebChromeClient(null);
                webView.loadUrl("about:blank");
                webChromeClient.onCloseWindow(webView);
                webView.removeAllViews();
                webView.freeMemory();
                webView.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void config(WebViewConfig webViewConfig) {
        super.config(webViewConfig);
        // Needs newWebView to have run, since webView and context come from there.
        WebSettings webSettings = webView.getSettings();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging is a static, process-wide switch, turned on only when the app is
            // built debuggable.
            BaseWebView.setWebContentsDebuggingEnabled((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }

        // Hardware layer rendering is set on every config call.
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        /*设置网页中文*/
        webSettings.setDefaultTextEncodingName("utf-8");

        /* UI Configuration */
        boolean applyAllImage = webViewConfig.isLoadsImagesAutomatically();
        // Automatic image loading and network image blocking both come from the config.
        webSettings.setLoadsImagesAutomatically(applyAllImage);
        webSettings.setBlockNetworkImage(webViewConfig.isBlockNetworkImage());

        /* Content Configuration */
        webSettings.setJavaScriptEnabled(true);
        // JavaScript is enabled whatever the config says; file access and wide viewport come from
        // the config.
        webSettings.setAllowFileAccess(webViewConfig.isAllowFileAccess());
        webSettings.setUseWideViewPort(webViewConfig.isUseWideViewPort());

        /* Page Configuration */
        webSettings.setSupportZoom(false);
        // Zoom support is always off, while the initial scale, default zoom and built-in zoom
        // controls still follow the config.
        webView.setInitialScale(webViewConfig.getInitialScale());
        webSettings.setLoadWithOverviewMode(webViewConfig.isLoadWithOverviewMode());
        setDefaultZoom(webSettings, webViewConfig);
        webSettings.setBuiltInZoomControls(webViewConfig.isBuiltInZoomControls());
        // The config flag maps to PluginState ON or OFF; opening windows from JavaScript also
        // follows the config.
        webSettings.setPluginState(webViewConfig.isPluginEnabled() ? WebSettings.PluginState.ON : WebSettings.PluginState.OFF);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(webViewConfig.isJavaScriptCanOpenWindowsAutomatically());

        /* Cache Configuration */
        webSettings.setAppCacheEnabled(true);

        /* Local Configuration */
        webSettings.setDatabaseEnabled(webViewConfig.isDatabaseEnabled());

        // App cache and DOM storage are always on, while database storage follows the config.
        webSettings.setDomStorageEnabled(true);


        /*LayoutAlgorithm*/
        webSettings.setLoadWithOverviewMode(webViewConfig.isLoadWithOverviewMode());
        // The app cache is capped at 20 * 1024 * 1024 = 20971520 bytes and stored in the context's
        // cache directory.
        webSettings.setAppCacheMaxSize(20 * 1024 * 1024);
        String appCacheDir = context.getCacheDir().getAbsolutePath();
        webSettings.setAppCachePath(appCacheDir);

        // Runs after the other settings; the LOAD_NO_CACHE model also clears cache, form data and
        // history at this point.
        setCacheModel(webSettings, webViewConfig);
        setLayoutAlgorithm(webSettings, webViewConfig);

        // A download listener is always installed, even when the config gives none, because the
        // wrapper checks for null itself.
        setDownloadListener(webViewConfig.getDownloadListener());

        String webAgent = webViewConfig.getUserAgentSuffix();
        // The suffix is joined to the current user agent with one space, for example "Mozilla/5.0
        // …" and "App/1" become "Mozilla/5.0 … App/1"; an empty suffix leaves the agent unchanged.
        if (StringUtils.isNotEmpty(webAgent)) {
            this.webView.getSettings().setUserAgent(String.format("%s %s", getUserAgent(), webAgent));
        }

        webView.setHorizontalScrollbarOverlay(webViewConfig.isHorizontalScrollbarOverlay());
        webView.setVerticalScrollBarEnabled(false);

        if (webView.getX5WebViewExtension() != null) {
            webView.getX5WebViewExtension().setScrollBarFadingEnabled(webViewConfig.isScrollBarFadingEnabled());
        }

        // Returning true consumes every long press, so the WebView's own long-press handling does
        // not run.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                return true;
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Uses the android.webkit compatibility-mode constant for mixed content, and only on
            // API 21 and above.
            webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setHorizontalFadingEdgeEnabled(false);
        webView.setHorizontalScrollBarEnabled(false); //水平横线
        webView.setVerticalScrollBarEnabled(false); //垂直横线
        webView.setHorizontalScrollbarOverlay(false);
        webView.setHorizontalFadingEdgeEnabled(false);
        // A fully transparent background, so whatever sits behind the WebView shows through.
        webView.setBackgroundColor(0x00000000);

        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Over-scroll is turned off again here, and the view is marked as not a scroll container.
        webView.setScrollContainer(false);

    }

    /**
     * A null zoom level leaves the current default zoom as it is; each known level maps to the
     * ZoomDensity of the same name.
     */
    private void setDefaultZoom(WebSettings webSettings, WebViewConfig webViewConfig) {
        ZoomLevel level = webViewConfig.getDefaultZoom();
        if (level != null) {
            switch (level) {
                case FAR:
                    webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
                    break;
                case CLOSE:
                    webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
                    break;
                case MEDIUM:
                    webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * LOAD_NORMAL and LOAD_DEFAULT both map to LOAD_DEFAULT. LOAD_NO_CACHE first clears the cache
     * (disk files too), form data and history, then sets the mode. A null model changes nothing.
     */
    private void setCacheModel(WebSettings webSettings, WebViewConfig webViewConfig) {
        CacheModel model = webViewConfig.getCacheModel();
        if (model != null) {
            switch (model) {
                case LOAD_NORMAL:
                    webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
                    break;
                case LOAD_DEFAULT:
                    webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
                    break;
                case LOAD_NO_CACHE:
                    clearCache();
                    clearFormData();
                    clearHistory();
                    webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                    break;
                case LOAD_CACHE_ONLY:
                    webSettings.setCacheMode(WebSettings.LOAD_CACHE_ONLY);
                    break;
                case LOAD_CACHE_ELSE_NETWORK:
                    webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A null mode keeps the current layout algorithm; each known mode maps to the WebSettings
     * value of the same name.
     */
    private void setLayoutAlgorithm(WebSettings webSettings, WebViewConfig webViewConfig) {
        LayoutMode mode = webViewConfig.getLayoutAlgorithm();
        if (mode != null) {
            switch (mode) {
                case NORMAL:
                    webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
                    break;
                case SINGLE_COLUMN:
                    webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                    break;
                case NARROW_COLUMNS:
                    webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Adapts the TBS DownloadListener to DownloadListener2, passing all five arguments unchanged
     * and doing nothing when the listener is null.
     */
    private void setDownloadListener(final DownloadListener2 listener) {
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                if (listener != null) {
                    listener.onDownloadStart(url, userAgent, contentDisposition, mimeType, contentLength);
                }
            }
        });
    }

    @Override
    public String getUserAgent() {
        // Reads the live settings, so after config it includes any suffix that was added.
        return webView.getSettings().getUserAgentString();
    }

    @Override
    public String getWebViewProperty(String s) {
        return null;
    }

    @Override
    public void addJSInterface(String name, JSInterfaceLifecycle jSInterfaceLifecycle) {
        // Stored in the base class map, so it gets page lifecycle callbacks, and also exposed to
        // page JavaScript under the same name.
        super.addJSInterface(name, jSInterfaceLifecycle);
        webView.addJavascriptInterface(jSInterfaceLifecycle, name);
    }

    @Override
    public boolean isLoaded() {
        return false;
    }

    @Override
    public boolean canGoBack() {
        return webView.canGoBack();
    }

    @Override
    public boolean canGoForward() {
        return webView.canGoForward();
    }

    @Override
    public void goBack() {
        webView.goBack();
    }

    @Override
    public void goForward() {
        webView.goForward();
    }

    @Override
    public void clearHistory() {
        webView.clearHistory();
    }

    @Override
    public void clearCache() {
        webView.clearCache(true);
    }

    @Override
    public void clearFormData() {
        webView.clearFormData();
    }

    @Override
    public void executeScript(String script, final JsCallback jsCallback) {
        try {
            // evaluateJavascript returns the value as a string that the callback casts and passes
            // on; a null jsCallback drops it, and exceptions thrown while starting the call are
            // printed.
            webView.evaluateJavascript(script, new ValueCallback() {
                @Override
                public void onReceiveValue(final Object value) {
                    handleResult((String) value);
                }

                public void handleResult(final String result) {
                    if (jsCallback != null) {
                        jsCallback.onResult(result);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Context getContext() {
        return webView.getContext();
    }

    @Override
    public float getScale() {
        return webView.getScale();
    }

    @Override
    public void loadContentData(String html, String mimeType, String encoding) {
        // Both the base URL and the history URL are null, so the content is loaded with no origin
        // URL.
        webView.loadDataWithBaseURL(null, html, mimeType, encoding, null);
    }

    @Override
    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    @Override
    public void reload() {
        webView.reload();
    }

    @Override
    public void stopLoading() {
        webView.stopLoading();
    }

    @Override
    public void removeSessionCookie() {
    }

    @Override
    public void removeAllCookie() {
    }

    @Override
    public String getWebUrl() {
        return webView.getUrl();
    }

    @Override
    public void setScrollIndicator(int flags) {
        // setScrollIndicators exists from API 23; below that the call is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            webView.setScrollIndicators(flags);
        }
    }

    @Override
    public void setCookie(String key, String value) {

    }

    @Override
    public void setCookie(String url, String key, String value) {
        // Builds the cookie string as key, "=", value, "; ". For example key "sid" and value "abc"
        // give "sid=abc; ", which is set for the given URL.
        CookieManager.getInstance().setCookie(url, StringUtils.concat(key, "=", value, "; "));
    }

    @Override
    public String getCookie(String url) {
        // Returns whatever cookie string the TBS CookieManager holds for that URL.
        return CookieManager.getInstance().getCookie(url);
    }
}
