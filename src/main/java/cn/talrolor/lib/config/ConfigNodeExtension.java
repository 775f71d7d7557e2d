/*
 * Sets up the configuration module when the app starts, only in the main process: it registers the
 * "config" JS interface and handler with PageManager, configures ConfigManager with the asset
 * directory, manifest name, extension and remote URL, seeds the files directory from assets and
 * requests the version config. Other processes return early, leaving ConfigManager unconfigured
 * there. The returned lifecycle callback does nothing.
 */
package cn.talrolor.lib.config;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import cn.talrolor.container.node.AppModule;
import cn.talrolor.container.node.NodeExtensionPoint;
import cn.talrolor.lib.config.callback.ConfigCallback;
import cn.talrolor.lib.config.jsinterface.ConfigJSInterface;
import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.utils.DomainManager;
import cn.talrolor.lib.webview.component.PageManager;

import com.sankuai.waimai.router.annotation.RouterService;

import java.util.ArrayList;
import java.util.List;

/**
 * 配置文件节点扩展
 */
@RouterService(interfaces = NodeExtensionPoint.class)
public class ConfigNodeExtension extends AppModule {

    /** 配置文件路径 */
    private static final String ASSET_ROOT_DIR = "config";
    /** 配置文件后缀 */
    private static final String FILE_EXTENSION = ".config";
    /** 配置文件夹下本地 MD5 文件名 */
    private static final String MD5_CONFIG_FILE_NAME = "dir.config";
    /** 云端配置文件目录 */
    private static final String REMOTE_URL  = DomainManager.getConfigUrl("/ali-test-1/business/shared/");

    /**
     * configure must precede copyDefaultConfigs and requestVersionConfig, since both build paths
     * from configDir. The logged time covers only the synchronous steps; the version request runs
     * asynchronously, so its network time is not included.
     */
    @Override
    public void onCreate(Application application, String processName, boolean isMainProcess) {
        super.onCreate(application, processName, isMainProcess);
        if (!isMainProcess) {
            return;
        }
        LOG.info(LogModule.CONTACTS, "ConfigNodeExtension begin initialization");
        long time = System.currentTimeMillis();

        PageManager.registerJsInterface("config", ConfigJSInterface.class);
        PageManager.registerHandler(ConfigCallback.class);

        ConfigManager.getInstance().configure(ASSET_ROOT_DIR, MD5_CONFIG_FILE_NAME, FILE_EXTENSION, REMOTE_URL);
        // 将assets 文件移到 file 目录中
        ConfigManager.getInstance().copyDefaultConfigs();
        ConfigManager.getInstance().requestVersionConfig();

        time = System.currentTimeMillis() - time;
        LOG.info(LogModule.CONTACTS, "ConfigNodeExtension complete initialization, it takes [%s] MS", String.valueOf(time));
    }

    /**
     * Returns one callback whose methods all have empty bodies.
     */
    @Override
    public List<Application.ActivityLifecycleCallbacks> registerActivityLifecycleCallbacks() {
        List<Application.ActivityLifecycleCallbacks> callbacksList = new ArrayList<>();
        callbacksList.add(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {}

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
        return callbacksList;
    }
}
