/*
 * App module that starts Bugly crash reporting in the main process by delegating to
 * BuglyInitializer.init, and logs how long that took. @RouterService registers it as a
 * NodeExtensionPoint and @NodePriority gives it priority 201; getBuglyAssetConfig reads and checks
 * the same asset file that BuglyInitializer does.
 */
package cn.talrolor.extension.base.bugly;

import android.app.Application;

import cn.talrolor.container.annotation.NodePriority;
import cn.talrolor.container.node.AppModule;
import cn.talrolor.container.node.NodeExtensionPoint;
import cn.talrolor.extension.base.model.BuglyAssetConfig;
import cn.talrolor.lib.util.file.FileUtils;
import cn.talrolor.lib.util.app.AppContext;
import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.text.StringUtils;
import cn.talrolor.lib.util.utils.JsonUtils;

import com.sankuai.waimai.router.annotation.RouterService;

/**
 * 腾讯Bugly模块
 */
@NodePriority(priority = 201)
@RouterService(interfaces = NodeExtensionPoint.class)
public class BuglyNode extends AppModule {
    /**
     * 内嵌的配置文件为固定目录
     */
    private static final String ASSET_CONFIG_PATH = "config_bugly.json";

    @Override
    public void onCreate(Application application, String curProcessName, boolean isMainProcess) {
        super.onCreate(application, curProcessName, isMainProcess);
        // Other processes return right after the base call, so Bugly is only set up in the main
        // process.
        if (!isMainProcess) {
            return;
        }
        LOG.info(LogModule.BUGLY, "BuglyNode begin initialization");
        final long startTs = System.currentTimeMillis();

        // Bugly初始化
        BuglyInitializer.init(application);
        // The measured time includes the asset read and parse inside init; if init throws, this
        // completion log is skipped.
        final long stopTs = System.currentTimeMillis();
        LOG.info(LogModule.BUGLY, "BuglyNode complete initialization, it takes [%s] MS", stopTs - startTs);
    }

    // 获取配置文件
    private BuglyAssetConfig getBuglyAssetConfig() {
        String content = FileUtils.readAsset(AppContext.get(), ASSET_CONFIG_PATH);

        BuglyAssetConfig config = null;
        if (StringUtils.isNotEmpty(content)) {
            config = JsonUtils.parseObject(content, BuglyAssetConfig.class);
        }
        // Throws IllegalArgumentException instead of returning null, so a returned config has
        // always passed isValid.
        if (config == null || !config.isValid()) {
            throw new IllegalArgumentException(String.format("Cannot find configuration file or configuration is illegal, filePath: [%s]",
                    ASSET_CONFIG_PATH));
        }
        return config;
    }
}
