/*
 * Holds the server paths for file upload, upload-token requests and upload-finished notices. In
 * the main process, onCreate logs the start and end of its initialization under the UPLOAD log
 * module. Other processes return straight after the parent onCreate.
 */
package cn.talrolor.extension.base;

import android.app.Application;

import cn.talrolor.container.node.AppModule;
import cn.talrolor.container.node.NodeExtensionPoint;
import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;

import com.sankuai.waimai.router.annotation.RouterService;

/**
 * 扩展节点：上传工具扩展
 *
 */
@RouterService(interfaces = NodeExtensionPoint.class)
public class UploadNodeExtension extends AppModule {

    /**
     * 上传网络地址
     */
    private static final String UPLOAD_PATH = "/localoss/uploadFile";

    /**
     * 请求token的地址
     */
    private static final String REQUEST_TOKEN_PATH = "/resource/addResources";

    /**
     * 通知服务端上传结束的地址
     */
    private static final String NOTIFY_SERVER_PATH = "/resource/finishUpload";

    @Override
    public void onCreate(Application application, String processName, boolean isMainProcess) {
        super.onCreate(application, processName, isMainProcess);
        if (!isMainProcess) {
            // 设置仅在主进程进行初始化工作
            return;
        }
        LOG.info(LogModule.UPLOAD, "UploadNode begin initialization");

        // The two clock readings sit next to each other with nothing between them, so the logged
        // duration is usually 0 MS.
        long startTime = System.currentTimeMillis();
        long spendTime = System.currentTimeMillis() - startTime;
        LOG.info(LogModule.UPLOAD, "UploadNode complete initialization, it takes [%s] MS",
                spendTime);
    }
}
