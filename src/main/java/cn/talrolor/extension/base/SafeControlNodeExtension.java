/*
 * Loads and checks a JSON safety configuration from the assets when the main process starts, and
 * registers one activity lifecycle callback. onCreate reads config_safe_control.json through
 * getSafeControlAssetConfig, times the load and keeps the parsed result in assetConfig. A missing,
 * empty or invalid config throws IllegalArgumentException, which propagates out of onCreate.
 * registerActivityLifecycleCallbacks returns a list with a single callback whose onActivityCreated
 * only calls the parent.
 */
package cn.talrolor.extension.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import cn.talrolor.extension.base.model.SafeControlAssetConfig;
import cn.talrolor.container.node.AppModule;
import cn.talrolor.container.node.NodeExtensionPoint;
import cn.talrolor.lib.util.activity.SimpleActivityLifecycleCallbacks;
import cn.talrolor.lib.util.app.AppContext;
import cn.talrolor.lib.util.file.FileUtils;
import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.text.StringUtils;
import cn.talrolor.lib.util.utils.JsonUtils;

import com.sankuai.waimai.router.annotation.RouterService;

import java.util.ArrayList;
import java.util.List;

/**
 * 扩展节点：安全控制扩展
 *
 */
@RouterService(interfaces = NodeExtensionPoint.class)
public class SafeControlNodeExtension extends AppModule {

    private static final String ASSET_CONFIG_PATH = "config_safe_control.json";

    /**
     * This is set only in the main process and stays null in every other process.
     */
    private SafeControlAssetConfig assetConfig;

    @Override
    public void onCreate(Application application, String processName, boolean isMainProcess) {
        super.onCreate(application, processName, isMainProcess);
        if (!isMainProcess) {
            // 设置仅在主进程进行初始化工作
            return;
        }
        LOG.info(LogModule.SAFELY_CONTROL, "SafelyControlNodeExtension begin initialization");

        long startTime = System.currentTimeMillis();
        assetConfig = getSafeControlAssetConfig();
        long spendTime = System.currentTimeMillis() - startTime;
        LOG.info(LogModule.SAFELY_CONTROL,
                "SafelyControlNodeExtension complete initialization, it takes [%s] MS", spendTime);
    }

    @Override
    public List<Application.ActivityLifecycleCallbacks> registerActivityLifecycleCallbacks() {
        List<Application.ActivityLifecycleCallbacks> callbackList = new ArrayList<>();
        callbackList.add(new SimpleActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                super.onActivityCreated(activity, savedInstanceState);
            }
        });

        return callbackList;
    }

    /**
     * 获取安全控制配置
     */
    private SafeControlAssetConfig getSafeControlAssetConfig() {
        String assetText = FileUtils.readAssetText(AppContext.getContext(), ASSET_CONFIG_PATH);
        SafeControlAssetConfig assetconfig = null;
        // When the text fails isNotEmpty, parsing is skipped and assetconfig stays null, which the
        // check below rejects.
        if (StringUtils.isNotEmpty(assetText)) {
            assetconfig = JsonUtils.parseObject(assetText, SafeControlAssetConfig.class);
        }

        // A null parse result and a config whose isValid returns false end in the same exception,
        // which names the asset path.
        if (assetconfig == null || !assetconfig.isValid()) {
            throw new IllegalArgumentException(
                    String.format("Cannot find configuration file or configuration is illegal, filePath: [%s]",
                            ASSET_CONFIG_PATH));
        }

        return assetconfig;
    }


}
