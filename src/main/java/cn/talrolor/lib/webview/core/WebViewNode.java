/*
 * Sets up the web view library when the app container starts this module, and only in the main
 * process. onCreate builds a WebViewConfig with the user agent, cookie domain, download listener,
 * request headers as cookies and a zoom level chosen from screen density. It passes that config
 * and NavigatorImpl to PageManager.init, then registers page components, named JS interfaces and
 * JS methods, and finally installs WebViewNavbarProvider. NavigatorImpl chooses the landscape or
 * default web activity from the URL and starts it through goLoginPage. goLoginPage also clears the
 * user session when the URL is a login page.
 */
package cn.talrolor.lib.webview.core;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;

import cn.talrolor.container.node.AppModule;
import cn.talrolor.container.node.NodeExtensionPoint;
import cn.talrolor.lib.util.activity.ActivityStack;
import cn.talrolor.lib.util.app.AppContext;
import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.header.HeaderUtils;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.system.ApkInstaller;
import cn.talrolor.lib.util.text.StringUtils;
import cn.talrolor.lib.util.utils.DomainManager;
import cn.talrolor.lib.util.utils.UserSession;
import cn.talrolor.lib.webview.component.PageManager;
import cn.talrolor.lib.webview.component.WebViewNavigator;
import cn.talrolor.lib.webview.component.download.DownloadListener2;
import cn.talrolor.lib.webview.component.bridge.interceptor.JsInterceptor;
import cn.talrolor.lib.webview.component.model.WebViewConfig;
import cn.talrolor.lib.webview.component.model.ZoomLevel;
import cn.talrolor.lib.webview.core.component.ErrorComponent;
import cn.talrolor.lib.webview.core.component.FileChooserComponent;
import cn.talrolor.lib.webview.core.component.ProgressComponent;
import cn.talrolor.lib.webview.core.component.ScreenshotComponent;
import cn.talrolor.lib.webview.core.activity.AbstractWebViewActivity;
import cn.talrolor.lib.webview.core.activity.DefaultWebViewActivity;
import cn.talrolor.lib.webview.core.activity.LandScapeActivity;
import cn.talrolor.lib.webview.core.jsinterface.auth.AuthJSInterface;
import cn.talrolor.lib.webview.core.jsinterface.debug.DebugJSInterface;
import cn.talrolor.lib.webview.core.jsinterface.event.EventJSInterface;
import cn.talrolor.lib.webview.core.jsinterface.loading.LoadingJSInterface;
import cn.talrolor.lib.webview.core.jsinterface.navbar.NavbarBackButtonJSInterface;
import cn.talrolor.lib.webview.core.jsinterface.navbar.NavbarJSInterface;
import cn.talrolor.lib.webview.core.jsinterface.navbar.NavbarRightButtonJSInterface;
import cn.talrolor.lib.webview.core.jsinterface.navbar.NavbarTitleJSInterface;
import cn.talrolor.lib.webview.core.jsinterface.page.PageJSInterface;
import cn.talrolor.lib.webview.core.jsinterface.statusbar.StatusbarJSInterface;
import cn.talrolor.lib.webview.core.jsinterface.system.AppSystemJSInterface;
import cn.talrolor.lib.webview.core.jsinterface.toast.ToastJSInterface;
import cn.talrolor.lib.webview.core.jsinterface.videoplayer.VideoPlayerJSInterface;
import cn.talrolor.lib.webview.core.jsmethod.AppLoadingJSMethod;
import cn.talrolor.lib.webview.core.jsmethod.NavbarJSMethod;
import cn.talrolor.lib.webview.core.jsmethod.NavbarTitleJSMethod;
import cn.talrolor.lib.webview.core.jsmethod.PageJSMethod;

import com.sankuai.waimai.router.annotation.RouterService;

import java.util.Map;

/**
 * The router annotation exposes this class as a NodeExtensionPoint service, and that is how the
 * container finds and creates it.
 */
@RouterService(interfaces = NodeExtensionPoint.class)
public class WebViewNode extends AppModule {

    @Override
    public void onCreate(Application application, String processName, boolean isMainProcess) {
        super.onCreate(application, processName, isMainProcess);

        // In any other process, setup stops right after the base onCreate, so PageManager is never
        // initialised there.
        if (!isMainProcess) {
            return;
        }

        LOG.info(LogModule.WEBVIEW, "WebViewNode begin initialization");
        long start = System.currentTimeMillis();

        configWebView();
        registerComponents();

        // 替换默认的 NavigationBar 为自定义的
        PageManager.setNavbarProvider(new WebViewNavbarProvider());

        // Wall-clock milliseconds spent on configuration and registration, logged for diagnosis.
        long interval = System.currentTimeMillis() - start;
        LOG.info(LogModule.WEBVIEW, "WebViewNode complete initialization, it takes [%s] MS", String.valueOf(interval));
    }

    /**
     * setCookies and setDefaultZoom both change the builder, so they must run before
     * builder.build() is called. After that, the finished config and the navigator are handed to
     * PageManager together.
     */
    private void configWebView() {
        WebViewConfig.WebViewConfigBuilder builder = new WebViewConfig.WebViewConfigBuilder();
        builder.setUserAgent(DomainManager.getUserAgent())
                .setCookieDomain(DomainManager.getCookieDomain())
                .setDownloadListener(new DownloadListenerImpl());

        setCookies(builder);

        setDefaultZoom(builder);

        PageManager.init(builder.build(), new NavigatorImpl());

    }

    /**
     * Components and JS methods are registered by class alone. JS interfaces are registered by
     * class together with a string name.
     */
    private void registerComponents() {
        //注册支持的component
        PageManager.register(ProgressComponent.class);
        PageManager.register(ErrorComponent.class);
        PageManager.register(FileChooserComponent.class);
        PageManager.register(ScreenshotComponent.class);


        //注册JSInterface
        PageManager.register("navbar", NavbarJSInterface.class);
        PageManager.register("navbar_title", NavbarTitleJSInterface.class);
        PageManager.register("navbar_back_button", NavbarBackButtonJSInterface.class);
        PageManager.register("navbar_right_button", NavbarRightButtonJSInterface.class);

        PageManager.register("page", PageJSInterface.class);

        PageManager.register("appStatusbar", StatusbarJSInterface.class);

        PageManager.register("appSystem", AppSystemJSInterface.class);
        PageManager.register("eventBus", EventJSInterface.class);

        PageManager.register("toast", ToastJSInterface.class);

        PageManager.register("auth", AuthJSInterface.class);

        PageManager.register("appVideoPlayer", VideoPlayerJSInterface.class);

        PageManager.register("appDebug", DebugJSInterface.class);

        PageManager.register("appLoading", LoadingJSInterface.class);

        //注册JSMethod
        PageManager.registerJSMethod(NavbarJSMethod.class);
        PageManager.registerJSMethod(NavbarTitleJSMethod.class);

        PageManager.registerJSMethod(PageJSMethod.class);

        PageManager.registerJSMethod(AppLoadingJSMethod.class);

    }


    /**
     * Every entry returned by HeaderUtils becomes a cookie with the same name and value. An empty
     * header map adds no cookies.
     */
    private void setCookies(WebViewConfig.WebViewConfigBuilder builder) {
        for (Map.Entry<String, String> entry : HeaderUtils.getHeaders(AppContext.getContext()).entrySet()) {
            builder.addCookie(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Maps screen density to a zoom level. Examples: 240 dpi (DENSITY_HIGH), 320 (XHIGH) and 213
     * (TV) give FAR, 160 gives MEDIUM, and 120 gives CLOSE. Any other density, such as 480, falls
     * to the last branch and gets MEDIUM.
     */
    private void setDefaultZoom(WebViewConfig.WebViewConfigBuilder builder){
        DisplayMetrics dm = new DisplayMetrics();
        // At application start there may be no activity yet. In that case the metrics come from
        // the application resources instead of the top activity's display.
        Activity topActivity = ActivityStack.getInstance().getTopActivity();
        if (topActivity != null) {
            topActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        } else {
            dm.setTo(AppContext.getContext().getResources().getDisplayMetrics());
        }
        int densityDPI = dm.densityDpi;//屏幕密度
        if (densityDPI==DisplayMetrics.DENSITY_HIGH){//1.5倍
            builder.setZoomLevel(ZoomLevel.FAR);
        }else if(densityDPI==DisplayMetrics.DENSITY_MEDIUM){//1.0倍
            builder.setZoomLevel(ZoomLevel.MEDIUM);
        }else if(densityDPI==DisplayMetrics.DENSITY_LOW){//0.75倍
            builder.setZoomLevel(ZoomLevel.CLOSE);
        }else if(densityDPI==DisplayMetrics.DENSITY_XHIGH){//2.0倍
            builder.setZoomLevel(ZoomLevel.FAR);
        }else if(densityDPI==DisplayMetrics.DENSITY_TV){//1.33倍
            builder.setZoomLevel(ZoomLevel.FAR);
        }else{
            builder.setZoomLevel(ZoomLevel.MEDIUM);
        }

    }

    /**
     * Download listener placed in the WebViewConfig. It logs each download and passes the URL to
     * ApkInstaller.install with the application context.
     */
    private static class DownloadListenerImpl implements DownloadListener2 {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            LOG.info(LogModule.WEBVIEW, "Download url: [%s], mimetype: [%s], contentLength: [%s]",
                    url, mimetype, contentLength);
            if (url.endsWith(".apk")) {
                ApkInstaller.install(AppContext.getContext(),url,true);
            } else {
                ApkInstaller.install(AppContext.getContext(),url,true);
            }
        }
    }

    /**
     * Accepts the JS when the source URI is null or has no host. It also accepts the JS when the
     * host equals the H5 domain from DomainManager. Any other host is logged and rejected, for
     * example a page on a third-party host while the H5 domain differs.
     */
    private static class JsInterceptorImpl implements JsInterceptor {

        @Override
        public boolean isJsAllowed(Uri sourceUri, String js) {
            if (sourceUri != null) {
                String host = sourceUri.getHost();
                String h5host = DomainManager.getH5Domain();
                if (host != null && !host.equals(h5host)) {
                    LOG.warning(LogModule.WEBVIEW, "JS was intercepted, sourceURL: [%s], js: [%s]",
                            sourceUri, js );
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Navigator given to PageManager.init. It builds intents for the web activities, tells web
     * activities apart from other activities, and sends the user to the H5 login page.
     */
    private static class NavigatorImpl implements WebViewNavigator {

        @Override
        public void openPage(Context context, String url) {
            try {
                // 拼接  horizontal 的  横屏的页面处理
                Activity activity = ActivityStack.getInstance().getTopActivity();
                Intent intent;
                // The substring test covers the whole URL, query included. For example,
                // "…/play?mode=horizontal" opens LandScapeActivity and every other URL opens
                // DefaultWebViewActivity. The top activity, when there is one, is used as the
                // intent's context.
                if (url.contains("horizontal")) {
                    intent = new Intent(activity != null ? activity : context, LandScapeActivity.class);
                } else {
                    intent = new Intent(activity != null ? activity : context, DefaultWebViewActivity.class);
                }

                // A "type" query parameter is copied into the intent. For example, "…?type=pay"
                // gives the extra type "pay". goLoginPage replaces it with "login" when the URL
                // contains "login".
                Map<String, String> props = StringUtils.parseParams(url);
                if (props != null && props.get("type") != null) {
                    Log.d("拼接的参数",props.get("type") + "");
                    intent.putExtra("type", props.get("type") + "");
                }

                intent.putExtra("url", url);
                goLoginPage(url, activity, intent);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void openPageWithExtras(Context context, String url, String type, String id) {
            Activity activity = ActivityStack.getInstance().getTopActivity();
            Intent intent;
            if (url.contains("horizontal")) {
                intent = new Intent(activity != null ? activity : context, LandScapeActivity.class);
            } else {
                intent = new Intent(activity != null ? activity : context, DefaultWebViewActivity.class);
            }
            intent.putExtra("url", url);
            intent.putExtra("type", type);
            intent.putExtra("id", id);
            goLoginPage(url,activity,intent);
        }

        @Override
        public boolean isWebViewActivity(Activity activity) {
            if (activity instanceof AbstractWebViewActivity) {
                return true;
            }
            return false;
        }

        /**
         * Returns null for any activity that is not an AbstractWebViewActivity, including null.
         */
        @Override
        public String getCurrentUrl(Activity activity) {
            if (activity instanceof AbstractWebViewActivity) {
                AbstractWebViewActivity webViewActivity = (AbstractWebViewActivity) activity;
                return webViewActivity.getCurrentUrl();
            }
            return null;
        }

        /**
         * Finishes every activity on the stack and opens the H5 login URL with the given type and
         * id. After that it blanks the stored user id and auth token.
         */
        @Override
        public void gotoLoginPage(String type, String id) {
            Activity activity = ActivityStack.getInstance().getTopActivity();
            if (activity != null && PageManager.getApi().isWebViewActivity(activity)) { // 特指的web页面
                LOG.info(LogModule.NETWORK, "Goto login page");
                ActivityStack.getInstance().finishAll();
                PageManager.getApi().openPageWithExtras(AppContext.getContext(), DomainManager.getH5LoginUrl(),type,id);
            } else { // 非web页面
                LOG.info(LogModule.NETWORK, "Goto login page");

                ActivityStack.getInstance().finishAll();
                PageManager.getApi().openPageWithExtras(AppContext.getContext(), DomainManager.getH5LoginUrl(),type,id);

            }
            UserSession.setUserId("");
            UserSession.setAuthToken("");
        }
    }

    /**
     * Starts the intent for every navigation, not only for login. When the URL contains "login",
     * it also resets the session and plays a bottom slide animation.
     */
    private static void goLoginPage(String url, Activity activity, Intent intent) {
        // This test is true only when activity is null. The intent is then started from the
        // application context, and starting from a non-activity context requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(activity instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        Context starter = activity != null ? activity : AppContext.getContext();
        // For a login URL, the type and id extras are overwritten with "login". The token, user
        // info, login state and user id are blanked before the activity starts.
        if (url.contains("login")){
            intent.putExtra("type", "login");
            intent.putExtra("id", "login");
            UserSession.setAuthToken("");
            UserSession.setUserInfo("");
            UserSession.setLoginState("");
            UserSession.setUserId("");
            starter.startActivity(intent);
            if (activity != null) {
                // overridePendingTransition must follow startActivity to apply to this transition.
                // It is skipped when no activity is available.
                activity.overridePendingTransition(R.anim.anim_bottom_in, R.anim.anim_bottom_out);
            }
            try {
                // All notifications posted by the app are cancelled on the way to login. A failure
                // here is printed and does not stop the navigation.
                NotificationManager manager = (NotificationManager) AppContext.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancelAll();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            starter.startActivity(intent);
        }
    }


}
