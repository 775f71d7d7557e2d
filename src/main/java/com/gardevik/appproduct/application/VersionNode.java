/*
 * Wires up version checking. onCreate adds three JS interfaces to the page manager and initialises
 * UpdateManager with the app icon and name. A GotoMainPageEvent sets a shared flag and triggers an
 * update check on the top activity one second later; while the flag is set, every activity start
 * runs another check. A lifecycle callback clears the flag when the activity stack is empty
 * shortly after a destroy, so checks resume only after the next GotoMainPageEvent.
 */
package com.gardevik.appproduct.application;

import android.app.Activity;
import android.app.Application;

import cn.talrolor.container.node.AppModule;
import cn.talrolor.container.node.NodeExtensionPoint;
import cn.talrolor.lib.util.activity.ActivityStack;
import cn.talrolor.lib.util.activity.SimpleActivityLifecycleCallbacks;
import cn.talrolor.lib.util.app.AppContext;
import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.version.update.UpdateManager;
import cn.talrolor.lib.webview.component.PageManager;

import com.gardevik.appproduct.jsinterface.GpsJSInterface;
import com.gardevik.appproduct.jsinterface.LiveJSInterface;
import com.gardevik.appproduct.jsinterface.VersionJSInterface;
import com.gardevik.appproduct.model.GotoMainPageEvent;
import com.sankuai.waimai.router.annotation.RouterService;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import quatetix.saas.R;

@RouterService(interfaces = NodeExtensionPoint.class)
public class VersionNode extends AppModule {

    /**
     * Config name passed to every checkUpdate call in this class, each time with 0 as the third
     * argument.
     */
    private static final String VERSION_CONFIG_NAME = "huijiaoyi/version.config";

    /**
     * Set by onReceiveGotoMainPageEvent and cleared by the destroy callback; while true, each
     * started activity triggers an update check.
     */
    private boolean hasGotoMainPageEvent = false;

    public VersionNode() {
        // Registration happens in the constructor rather than onCreate, so the subscriber is
        // active even when onCreate returns early on the process flag.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onCreate(Application application, String processName, boolean isMapStatusProcess) {
        super.onCreate(application, processName, isMapStatusProcess);
        if (!isMapStatusProcess)
            return;
        LOG.info(LogModule.VERSION, "VersionNode begin initialization");
        long start = System.currentTimeMillis();

        // 添加js方法
        PageManager.addJsInterface("version", VersionJSInterface.class);
        //添加视频链接
        PageManager.addJsInterface("live",LiveJSInterface.class);
        PageManager.addJsInterface("lbs", GpsJSInterface.class);
        // 初始化更新组件
        String appName = application.getString(R.string.app_name);
        // The icon comes from another module's resources, and the last argument is passed as null.
        UpdateManager.getInstance().init(
                application,
                cn.meldario.lib.pdf.R.mipmap.app_icon,
                appName,
                null);

        long interval = System.currentTimeMillis() - start;
        LOG.info(LogModule.VERSION, "VersionNode complete initialization, it takes [%s] MS", interval);
    }

    @Subscribe
    public void onReceiveGotoMainPageEvent(GotoMainPageEvent event) {
        LOG.info(LogModule.VERSION, "Receive GotoMainPageEvent");
        hasGotoMainPageEvent = true;
        // The check is delayed by 1000 ms and then runs against whichever activity is on top at
        // that moment; it does nothing if none is.
        AppContext.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Activity activity = ActivityStack.getInstance().getTopActivity();
                if (activity != null) {
                    UpdateManager.getInstance().checkUpdate(
                            activity,
                            VERSION_CONFIG_NAME,
                            0);
                }
            }
        }, 1000L);
    }

    @Override
    public List<Application.ActivityLifecycleCallbacks> registerActivityLifecycleCallbacks() {
        List<Application.ActivityLifecycleCallbacks> list = new ArrayList<>();
        list.add(new VersionLifecycleCallbacks());
        return list;
    }

    private class VersionLifecycleCallbacks extends SimpleActivityLifecycleCallbacks {
        @Override
        public void onActivityStarted(Activity activity) {
            super.onActivityStarted(activity);
            // Every start, including an activity becoming visible again, repeats the check while
            // the flag holds.
            if (hasGotoMainPageEvent) {
                UpdateManager.getInstance().checkUpdate(
                        activity,
                        VERSION_CONFIG_NAME,
                        0);
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            super.onActivityDestroyed(activity);
            // Emptiness is tested 100 ms after the destroy callback rather than inside it; the
            // flag is reset only if no activity is tracked by then, so with any activity still
            // open it stays set.
            AppContext.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (ActivityStack.getInstance().isEmpty()) {
                        hasGotoMainPageEvent = false;
                    }
                }
            }, 100L);
        }
    }
}
