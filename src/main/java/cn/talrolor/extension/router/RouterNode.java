/*
 * Sets up the URI router in the main process at node priority 2. onCreate installs an activity
 * launcher and builds a root handler with default scheme "native" and host "app", which it hands
 * to Router.init. It then installs an error-forwarding logger and sets the log and debug switches
 * from RouterBuildConfig.DEBUG. Each step writes global router state, and the whole run is timed
 * and logged.
 */
package cn.talrolor.extension.router;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import cn.talrolor.container.annotation.NodePriority;
import cn.talrolor.container.node.AppModule;
import cn.talrolor.container.node.NodeExtensionPoint;
import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;

import com.sankuai.waimai.router.Router;
import com.sankuai.waimai.router.annotation.RouterService;
import com.sankuai.waimai.router.common.DefaultRootUriHandler;
import com.sankuai.waimai.router.components.DefaultActivityLauncher;
import com.sankuai.waimai.router.components.DefaultLogger;
import com.sankuai.waimai.router.components.RouterComponents;
import com.sankuai.waimai.router.core.Debugger;
import com.sankuai.waimai.router.core.OnCompleteListener;
import com.sankuai.waimai.router.core.UriRequest;

/**
 * 路由模块
 */
@NodePriority(priority = 2)
@RouterService(interfaces = NodeExtensionPoint.class)
public class RouterNode extends AppModule {

    @Override
    public void onCreate(Application application, String curProcessName, boolean isMainProcess) {
        super.onCreate(application, curProcessName, isMainProcess);
        // Non-main processes return after the base call, leaving the router uninitialized there.
        if (!isMainProcess) {
            return;
        }
        LOG.info(LogModule.ROUTER, "RouterNode begin initialization");
        final long startTs = System.currentTimeMillis();

        // 配置Activity启动器
        setActivityLauncher();

        // 初始化路由
        initRouter(application);

        // 设置日志
        setLogStatus();
        final long stopTs = System.currentTimeMillis();
        LOG.info(LogModule.ROUTER, "RouterNode complete initialization, it takes [%s] MS", String.valueOf(stopTs - startTs));
    }

    // 设置日志
    private void setLogStatus() {
        // 设置日志输出
        Debugger.setLogger(new DefaultLogger() {
            @Override
            protected void handleError(Throwable th) {
                super.handleError(th);
                LOG.error(LogModule.ROUTER, th, "Router error");
            }
        });
        // DEBUG is false in RouterBuildConfig, so both router logging and debug mode end up off.
        Debugger.setEnableLog(RouterBuildConfig.DEBUG);
        Debugger.setEnableDebug(RouterBuildConfig.DEBUG);
    }

    // 配置Activity启动器
    private void setActivityLauncher() {
        RouterComponents.setActivityLauncher(new DefaultActivityLauncher() {
            @Override
            protected int startActivityByDefault(UriRequest request, @NonNull Context context, @NonNull Intent intent, Integer requestCode, boolean forResult) {
                // Starting an activity from a non-Activity context such as the Application needs
                // FLAG_ACTIVITY_NEW_TASK, or Android throws; an Activity context keeps the intent
                // as given.
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                return super.startActivityByDefault(request, context, intent, requestCode, forResult);
            }
        });
    }

    // 初始化路由
    private void initRouter(Application application) {
        // 设置默认Scheme和Host
        DefaultRootUriHandler rootUriHandler = new DefaultRootUriHandler(application, "native", "app");
        // 设置全局OnCompleteListener
        rootUriHandler.setGlobalOnCompleteListener(new OnCompleteListener() {
            @Override
            public void onSuccess(UriRequest request) {
                LOG.info(LogModule.ROUTER, "Route to request: [%s] successfully", request);
            }

            @Override
            public void onError(UriRequest request, int resultCode) {
                LOG.warning(LogModule.ROUTER, "Route to request: [%s] error, resultCode: [%s]", request, resultCode);
            }
        });
        Router.init(rootUriHandler);
    }
}
