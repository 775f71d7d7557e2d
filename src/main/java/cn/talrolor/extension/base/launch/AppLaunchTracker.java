/*
 * Times the cold start from base-context attach so the splash screen only waits out what remains
 * of its set time. appLanchStartTime is shared static state: onBaseContextAttached sets it,
 * getDelaySplashTime reads and then clears it, so later calls count as hot starts.
 */
package cn.talrolor.extension.base.launch;

import android.app.Application;

import cn.talrolor.container.annotation.NodePriority;
import cn.talrolor.container.node.AppModule;
import cn.talrolor.container.node.NodeExtensionPoint;
import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;

import com.sankuai.waimai.router.annotation.RouterService;

/**
 * 用于追踪APP的启动时间和方式
 */
@NodePriority(priority = 0)
@RouterService(interfaces = NodeExtensionPoint.class)
public class AppLaunchTracker extends AppModule {
    /**
     * Zero means no cold start is pending: the value was either never set or already used.
     */
    private static long appLanchStartTime;

    @Override
    public void onBaseContextAttached(Application application) {
        super.onBaseContextAttached(application);
        appLanchStartTime = System.currentTimeMillis();
    }

    /**
     * 获取启动页阻塞时间
     *
     * @param setSplashTime 闪屏页展示时间
     * @return 启动页阻塞时间
     */
    static long getDelaySplashTime(long setSplashTime) {
        long currTime = System.currentTimeMillis();
        long appSplashTime;
        if (isAppHotLanch()) {
            appSplashTime = setSplashTime; // 热启动瞬间启动，沿用原来的启动页时间
        } else {
            // Example: setSplashTime 3000 with 1200 ms since attach gives 1800; with 3500 ms it
            // gives -500, which is clamped to 0.
            appSplashTime = setSplashTime - getAppLanchTime(currTime);
            if (appSplashTime < 0) {
                appSplashTime = 0; // 耗时过长的关键节点，强行去掉启动页的停留
            }
        }
        // Clearing here makes each cold start count once; later calls return setSplashTime
        // unchanged.
        resetAppLanchStartTime();
        LOG.info(LogModule.APPLICATION, "启动页阻塞时间: [%s]", appSplashTime);
        return appSplashTime;
    }

    /**
     * APP启动耗时
     *
     * @param currTime 当前时间
     * @return APP启动耗时
     */
    private static long getAppLanchTime(long currTime) {
        return currTime - appLanchStartTime;
    }

    /**
     * 是否为热启动
     *
     * @return true表示热启动
     */
    public static boolean isAppHotLanch() {
        return appLanchStartTime == 0;
    }

    private static void resetAppLanchStartTime() {
        appLanchStartTime = 0;
    }
}
