/*
 * Sets up the transaction web features when the app starts. In the main process it registers the
 * JS interface class under the name appTransaction and the web bridge class with PageManager, then
 * logs how many milliseconds that took. Every other process runs only the base AppModule setup.
 */
package cn.meldario.biz.transaction;

import android.app.Application;

import cn.talrolor.container.node.AppModule;
import cn.talrolor.container.node.NodeExtensionPoint;
import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.webview.component.PageManager;
import cn.meldario.biz.transaction.bridge.TransactionWebBridge;
import cn.meldario.biz.transaction.jsinterface.TransactionJSInterface;

import com.sankuai.waimai.router.annotation.RouterService;

/**
 * The annotation lists this class as a NodeExtensionPoint implementation, so the router library's
 * service lookup can find it.
 */
@RouterService(interfaces = NodeExtensionPoint.class)
public class TransactionNode extends AppModule {

    @Override
    public void onCreate(Application application, String processName, boolean isMainProcess) {
        // Base setup runs in every process, before the main-process check.
        super.onCreate(application, processName, isMainProcess);
        if (!isMainProcess) {
            return;
        }
        LOG.info(LogModule.TRANSACTION, "TransactionNode begin initialization");
        long nowTimeStamp = System.currentTimeMillis();

        // 初始化JSInterface
        PageManager.registerJsInterface("appTransaction", TransactionJSInterface.class);
        // 初始化WebBridge
        PageManager.registerWebBridge(TransactionWebBridge.class);

        // Elapsed time since the timestamp taken above; a start at 1000 and an end at 1003 logs
        // [3] MS.
        LOG.info(LogModule.TRANSACTION, "TransactionNode complete initialization, it takes [%s] MS", String.valueOf(System.currentTimeMillis() - nowTimeStamp));
    }
}
