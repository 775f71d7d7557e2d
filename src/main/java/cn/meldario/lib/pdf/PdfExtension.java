/*
 * Startup hook for the PDF module: it runs the base AppModule setup in every process, then logs
 * completion only in the main process and configures nothing else.
 */
package cn.meldario.lib.pdf;

import android.app.Application;

import cn.talrolor.container.node.AppModule;
import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;

/**
 * PDF 模块节点. 本模块的网络状态广播 (NetStatusReceiver) 由使用它的页面自行注册, 启动时无需初始化其他内容.
 */
public class PdfExtension extends AppModule {

    @Override
    public void onCreate(Application application, String processName, boolean isMainProcess) {
        super.onCreate(application, processName, isMainProcess);
        // Other processes return right after the base call, so no log line is written for them.
        if (!isMainProcess) {
            return;
        }
        LOG.info(LogModule.APP, "PdfExtension complete initialization");
    }
}
