/*
 * Module node whose startup hook runs the base onCreate and then writes a log line stating that
 * initialization is complete, but only in the main process.
 */
package cn.talrolor.lib.qrcode;

import android.app.Application;

import cn.talrolor.container.node.AppModule;
import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;

/**
 * 扫码模块节点. 扫码页 QRCodeScanActivity 由首页直接打开, 启动时只记录日志.
 */
public class QrCodeExtension extends AppModule {

    @Override
    public void onCreate(Application application, String processName, boolean isMainProcess) {
        super.onCreate(application, processName, isMainProcess);
        if (!isMainProcess) {
            return;
        }
        LOG.info(LogModule.QRCODE_SCAN, "QrCodeExtension complete initialization");
    }
}
