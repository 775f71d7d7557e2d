/*
 * Loads Bugly settings from a bundled JSON asset and starts crash reporting with its app id. init
 * reads the config first, so a missing, empty, unparseable or invalid asset makes it throw before
 * any other check.
 */
package cn.talrolor.extension.base.bugly;

import android.app.Application;

import cn.talrolor.extension.base.model.BuglyAssetConfig;
import cn.talrolor.lib.util.file.FileUtils;
import cn.talrolor.lib.util.prefs.PrefsUtil;
import cn.talrolor.lib.util.app.AppContext;
import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.text.StringUtils;
import cn.talrolor.lib.util.utils.JsonUtils;

import com.tencent.bugly.crashreport.CrashReport;

/**
 * 腾讯Bugly初始化
 */
public class BuglyInitializer {

    private static final String CONFIG_FILE_NAME = "config_bugly.json";

    /**
     * 初始化腾讯bugly
     *
     * @param application 全局Application
     */
    public static void init(Application application) {
        // Bugly初始化
        BuglyAssetConfig assetConfig = loadConfig();
        // An app id still containing "xxx" counts as not filled in: only a warning is logged and
        // Bugly is not started.
        if (assetConfig.getAppId().contains("xxx")) {
            LOG.warning(LogModule.BUGLY, "Please config appId for bugly");
        } else {
            // The "policy" preference defaults to false, so reporting stays off until something
            // stores true under that key.
            final boolean policy = PrefsUtil.getBoolean(application, "policy", false);
            if (policy) {
                CrashReport.initCrashReport(application, assetConfig.getAppId(), false);
            }
        }
    }

    // 加载配置文件
    private static BuglyAssetConfig loadConfig() {
        String content = FileUtils.readAsset(AppContext.get(), CONFIG_FILE_NAME);
        BuglyAssetConfig config = null;
        if (StringUtils.isNotEmpty(content)) {
            config = JsonUtils.parseObject(content, BuglyAssetConfig.class);
        }
        // Covers both a null config, from empty content or failed parsing, and one that fails
        // isValid, so init never sees null.
        if (config == null || !config.isValid()) {
            throw new IllegalArgumentException(String.format("Cannot find configuration file or configuration is illegal, filePath: [%s]",
                    CONFIG_FILE_NAME));
        }
        return config;
    }
}
