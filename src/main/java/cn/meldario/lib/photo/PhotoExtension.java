/*
 * Main-process setup for the photo module. It points ResourceUploader at the API's access-token
 * and upload-notify paths with an empty endpoint, exposes PhotoJSInterface to pages under the name
 * "appPhoto" and registers PhotoWebCallback as a page method class, then logs how long that took.
 * Other processes return after the base AppModule setup.
 */
package cn.meldario.lib.photo;

import android.app.Application;

import cn.talrolor.container.node.AppModule;
import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.utils.DomainManager;
import cn.talrolor.lib.webview.component.PageManager;
import cn.meldario.lib.photo.jsinterface.PhotoJSInterface;
import cn.meldario.lib.photo.webview.PhotoWebCallback;
import cn.meldario.lib.resource.ResourceUploader;

/**
 * 相册/相机模块初始化: 配置资源上传地址, 注册 JS 接口 "appPhoto" 和回调 PhotoWebCallback
 */
public class PhotoExtension extends AppModule {

    /**
     * 获取上传凭证
     */
    static final String ACCESS_TOKEN_PATH = "/resource/getAccessToken";
    /**
     * 上传完成后通知服务器
     */
    static final String NOTIFY_PATH = "/resource/uploadNotify";

    @Override
    public void onCreate(Application application, String processName, boolean isMainProcess) {
        // The base setup runs in every process, before the main-process check.
        super.onCreate(application, processName, isMainProcess);

        // 只在主进程中执行
        if (!isMainProcess) {
            return;
        }
        LOG.info(LogModule.PHOTO, "PhotoExtension begin initialization");
        // Wall-clock timestamp used only for the elapsed-time log below.
        long startTime = System.currentTimeMillis();

        // OSS Endpoint 由上传凭证返回, 这里不配置
        ResourceUploader.configure(DomainManager.getApiUrl(ACCESS_TOKEN_PATH), "", DomainManager.getApiUrl(NOTIFY_PATH));

        // 页面回调为 lib.appPhoto.onSelectPictureCallback
        PageManager.registerJSInterface("appPhoto", PhotoJSInterface.class);
        // Registered after the JS interface, so pages that call into appPhoto can also receive the
        // callback defined by PhotoWebCallback.
        PageManager.registerJSMethod(PhotoWebCallback.class);

        // Elapsed milliseconds, e.g. a start of 1000 and an end of 1012 log "12".
        long costTime = System.currentTimeMillis() - startTime;
        // String.valueOf matches the %s placeholder in the format string.
        LOG.info(LogModule.PHOTO, "PhotoExtension complete initialization, it takes [%s] MS", String.valueOf(costTime));
    }
}
