/*
 * In the main process, optionally starts the Stetho debugging bridge with its default settings and
 * logs how many milliseconds that step took. Other processes return straight after the parent
 * onCreate.
 */
package cn.talrolor.extension.base;

import android.app.Application;

import cn.talrolor.container.annotation.NodeOrder;
import cn.talrolor.container.node.AppModule;
import cn.talrolor.container.node.NodeExtensionPoint;
import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;

import com.facebook.stetho.Stetho;
import com.sankuai.waimai.router.annotation.RouterService;

/**
 * 扩展节点：调试工具扩展
 *
 */
@NodeOrder(order = 1)
@RouterService(interfaces = NodeExtensionPoint.class)
public class DevToolsNodeExtension extends AppModule {

    @Override
    public void onCreate(Application application, String processName, boolean isMainProcess) {
        super.onCreate(application, processName, isMainProcess);
        if (!isMainProcess) {
            // 设置仅在主进程进行初始化工作
            return;
        }
        LOG.info(LogModule.UPLOAD, "DevToolsNodeExtension begin initialization");

        // Two wall-clock readings bracket the Stetho step, and their difference fills the [%s]
        // slot in the completion log.
        long startTime = System.currentTimeMillis();
        // Stetho starts only when the build constant DEBUG is true.
        if (BuildInfo.DEBUG) {
            Stetho.initializeWithDefaults(application);
        }
        long spendTime = System.currentTimeMillis() - startTime;
        LOG.info(LogModule.UPLOAD, "DevToolsNodeExtension complete initialization, it takes [%s] MS",
                spendTime);
    }
}
