/*
 * Sets up the main app module. When the process flag passed to onCreate is true, it configures
 * AutoSize screen scaling, installs a push receiver, adds JS methods and native pages to the page
 * manager, subscribes itself to EventBus and starts an async fetch of the city list. Login
 * completion arrives later as a LoginCompleteEvent, which may send the user to HomeActivity. A
 * lifecycle callback from registerActivityLifecycleCallbacks reports resume and pause to
 * MobclickAgent. While an auth token is stored, that callback also rechecks login state and unread
 * counts as activities resume.
 */
package com.gardevik.appproduct.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.util.Log;

import cn.talrolor.container.annotation.NodeOrder;
import cn.talrolor.container.node.AppModule;
import cn.talrolor.container.node.NodeExtensionPoint;
import cn.talrolor.lib.network.request.core.HttpCallback;
import cn.talrolor.lib.network.request.base.HttpRequest;
import cn.talrolor.lib.network.request.model.HttpMethod;
import cn.talrolor.lib.network.request.model.HttpResponse;
import cn.talrolor.lib.umeng.PushManager;
import cn.talrolor.lib.util.activity.ActivityStack;
import cn.talrolor.lib.util.activity.SimpleActivityLifecycleCallbacks;
import cn.talrolor.lib.util.app.AppContext;
import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.storage.PrefsCache;
import cn.talrolor.lib.util.prefs.PrefsUtil;
import cn.talrolor.lib.util.text.CharSequenceUtils;
import cn.talrolor.lib.util.utils.DomainManager;
import cn.talrolor.lib.util.utils.UserSession;
import cn.talrolor.lib.webview.component.PageManager;
import cn.talrolor.lib.webview.core.model.LoginCompleteEvent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gardevik.appproduct.constant.AppConstant;
import com.gardevik.appproduct.jsmethod.AppTabJSMethod;
import com.gardevik.appproduct.jsmethod.GpsJSMethod;
import com.gardevik.appproduct.login.LoginManager;
import com.gardevik.appproduct.main.HomeActivity;
import com.gardevik.appproduct.msg.MessageManager;
import com.gardevik.appproduct.msg.NewsManager;
import com.gardevik.appproduct.push.AppPushReceiver;
import com.gardevik.appproduct.splash.NativeSplashActivity;
import com.sankuai.waimai.router.annotation.RouterService;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.AutoSizeConfig;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@NodeOrder(order = 100)
@RouterService(interfaces = NodeExtensionPoint.class)
public class AppNode extends AppModule {

    @Override
    public void onCreate(Application application, String processName, boolean isMapStatusProcess) {
        super.onCreate(application, processName, isMapStatusProcess);
        // Every setup step below is skipped when isMapStatusProcess is false; in that case only
        // the superclass onCreate has run.
        if (!isMapStatusProcess)
            return;
        LOG.info(LogModule.APP, "AppNode begin initialization");
        // Start time for the duration logged at the end of onCreate.
        long start = System.currentTimeMillis();



        //初始化屏幕等比例适配
        initAutoSize();
        // 推送消息注册
        PushManager.getInstance().setReceiver(new AppPushReceiver());
        // 添加js方法
        PageManager.addJsMethod(AppTabJSMethod.class);
        PageManager.addJsMethod(GpsJSMethod.class);
        // 添加监听
        EventBus.getDefault().register(this);
        // 注册主页面
        PageManager.registerPage(HomeActivity.class.getName());
        // 注册闪屏页面
        PageManager.registerPage(NativeSplashActivity.class.getName());
        //获取城市列表
        getCity();

        //打印程序启动时间
        long interval = System.currentTimeMillis() - start;
        LOG.info(LogModule.APP, "AppNode complete initialization, it takes [%s] MS updateDeviceId is hook [%s]",
                String.valueOf(interval), false);

    }

    /**
     * 获取平台支持的城市列表
     */
    private void getCity() {
        // Builds the endpoint from DomainManager's current API domain plus the city-list path
        // constant.
        String url = DomainManager.getApiUrl(AppConstant.HOMEGETCITYLIST);
        Log.d("城市列表获取路径", "::" + url);
        // This is an async GET tagged getCityList with caching on; the result reaches storage only
        // through the callback below.
        new HttpRequest.HttpRequestBuilder().url(url)
                .method(HttpMethod.HttpGet)
                .async(true)
                .tag("getCityList")
                .cache(true)
                .callback(new HttpCallback() {
                    @Override
                    public void onResponse(@NonNull HttpRequest request, @NonNull HttpResponse httpResponse) {
                        super.onResponse(request, httpResponse);
                        // A failed response is dropped without touching storage, so any previously
                        // saved cityList value stays in place.
                        if (!httpResponse.isSuccess()) return;
                        if (httpResponse != null) {
                            try {
                                Log.d("城市列表返回数据", httpResponse.body);
                                JSONObject jsonObject = JSON.parseObject(httpResponse.body);
                                // The whole raw body is stored, not a parsed field, and only when
                                // the JSON has success set to true; a body that parses to null or
                                // lacks success leaves the cache unchanged.
                                if (jsonObject != null && jsonObject.getBooleanValue("success")) {
                                    PrefsCache.save(AppContext.getContext(),"cityList",
                                            httpResponse.body);
                                }
                            } catch (Exception e) {
                                // A parse failure, such as a body that is not JSON, is printed and
                                // otherwise ignored.
                                e.printStackTrace();
                            }
                        }
                    }
                }).build().execute();
    }


    /**
     * Walks the installed packages and returns true at the first one matching either of the two
     * package names, logging which one at wtf level; with no match it returns false after the full
     * loop.
     */
    private static boolean findHookAppName(Context context) {
        List<ApplicationInfo> applicationInfoList = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo info : applicationInfoList) {
            if (info.packageName.equals("de.robv.android.xposed.installer")) {
                android.util.Log.wtf("HookDetection", "Xposed found on the system.");
                return true;
            }
            if (info.packageName.equals("com.saurik.substrate")) {
                android.util.Log.wtf("HookDetection", "Substrate found on the system.");
                return true;
            }
        }
        return false;
    }

    /**
     * Called for each LoginCompleteEvent posted on the default EventBus once onCreate has
     * registered this node.
     */
    @Subscribe
    public void onReceiveLoginCompleteEvent(LoginCompleteEvent event) {
        String oldUserId = PrefsUtil.getString(AppContext.getContext(), "oldUserId", "");
        Log.d("登录进入主页面", event.toString() + "::oldUserid" + oldUserId + "::" + UserSession.getUserId());
        // The stored oldUserId is cleared before the check, so a saved value affects only the
        // first login event after it was written.
        PrefsUtil.putString(AppContext.getContext(), "oldUserId", "");
        // Navigation is skipped only when more than one activity is open and the same user logged
        // in again. For example, stack size 2 with stored id "42" and current id "42" returns
        // here. An empty stored id or a different current id falls through to HomeActivity.
        if (ActivityStack.getInstance().size() > 1 && oldUserId != null &&
                !CharSequenceUtils.isEmpty(oldUserId)
                && UserSession.getUserId().equals(oldUserId)) return;
        // Falls back to the application context when no current activity is tracked.
        Context context = ActivityStack.getInstance().getCurrentActivity();
        if (context == null) {
            context = AppContext.getContext();
        }
        Intent intent = new Intent(context, HomeActivity.class);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK, so the
        // flag is added only in the application-context case.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);

    }

    /**
     * 初始化配置
     */
    private void initAutoSize() {
        // Configures the AutoSize singleton for width-based scaling with parameter logging on; the
        // units manager is then told to scale SP text sizes too.
        AutoSizeConfig.getInstance()
                .setCustomFragment(false)
                .setLog(true) // 是否打印适配参数的 log
                .setBaseOnWidth(true);
        AutoSizeConfig.getInstance().getUnitsManager()
                .setSupportSP(true);// 开启对 SP 的支持
    }


    @Override
    public List<Application.ActivityLifecycleCallbacks> registerActivityLifecycleCallbacks() {
        // Returns a new list holding one callback on each call.
        List<Application.ActivityLifecycleCallbacks> list = new ArrayList<>();
        list.add(new AppLifecycleCallbacks());
        return list;
    }

    private class AppLifecycleCallbacks extends SimpleActivityLifecycleCallbacks {
        @Override
        public void onActivityStarted(Activity activity) {
            super.onActivityStarted(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            super.onActivityResumed(activity);
            // Paired with MobclickAgent.onPause in onActivityPaused for every activity.
            MobclickAgent.onResume(activity);

            // Any exception from the calls below is caught and discarded, so it does not propagate
            // out of the resume callback.
            try {
                String auth_token = UserSession.getAuthToken();
                // The login check runs on each resume of any activity except the splash screen,
                // and only while an auth token is stored; the "0" argument is passed through
                // unchanged.
                if (!(activity instanceof NativeSplashActivity) && !CharSequenceUtils.isEmpty(auth_token)) {
                    LoginManager.getInstance().requestIsLogin("0", activity);
                }

                // Unread counts for messages and news are both refreshed only when the home screen
                // resumes with a token present.
                if (activity instanceof HomeActivity && !CharSequenceUtils.isEmpty(auth_token)) { //用户已登录
                    MessageManager.getInstance().requestUnReadMsgCount();
                    NewsManager.getInstance().requestUnReadMsgCount();
                }
            } catch (Exception e) {

            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            super.onActivityPaused(activity);
            MobclickAgent.onPause(activity);
        }

    }
}
