/*
 * Module node that runs at application startup, in the main process only. It loads WeChat settings
 * from a bundled JSON asset, passes the app id and debug flag to WeChatManager, and registers the
 * WeChat JavaScript bridge with PageManager. Configuration is applied before registration, so page
 * calls that reach WeChatManager already have an app id. The time taken is logged.
 */
package cn.meldario.lib.wechat;

import android.app.Application;

import cn.talrolor.container.node.AppModule;
import cn.talrolor.container.node.NodeExtensionPoint;
import cn.talrolor.lib.util.app.AppContext;
import cn.talrolor.lib.util.file.FileUtils;
import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.text.StringUtils;
import cn.talrolor.lib.util.utils.JsonUtils;
import cn.talrolor.lib.webview.component.PageManager;
import cn.meldario.lib.wechat.jsinterface.WeChatJSInterface;
import cn.meldario.lib.wechat.jsmethod.WeChatJSMethod;
import cn.meldario.lib.wechat.model.WeChatAssetConfig;

import com.sankuai.waimai.router.annotation.RouterService;

/**
 * 微信模块节点
 */
@RouterService(interfaces = NodeExtensionPoint.class)
public class WeChatNode extends AppModule {
    /**
     * Name of the asset file that is parsed into WeChatAssetConfig.
     */
    private static final String ASSET_CONFIG_PATH = "config_wechat.json";

    @Override
    public void onCreate(Application application, String processName, boolean isMainProcess) {
        // The super call runs before the process check, so the base class sees every process, not
        // only the main one.
        super.onCreate(application, processName, isMainProcess);

        // 只在主进程中执行
        if (!isMainProcess) {
            return;
        }

        LOG.info(LogModule.WECHAT, "WeChatNode begin initialization");
        // Record task start time
        long startTime = System.currentTimeMillis();

        // 获取微信配置
        WeChatAssetConfig weChatAssetConfig = getWeChatAssetConfig();
        WeChatManager.initConfig(weChatAssetConfig.getAppId(), weChatAssetConfig.isDebug());

        // Pages reach WeChatJSInterface under the JavaScript name appWeChat.
        PageManager.registerJSInterface("appWeChat", WeChatJSInterface.class);
        PageManager.registerJSMethod(WeChatJSMethod.class);

        long costTime = System.currentTimeMillis() - startTime;
        LOG.info(LogModule.WECHAT, "WeChatNode complete initialization, it takes [%s] MS", String.valueOf(costTime));
    }

    private WeChatAssetConfig getWeChatAssetConfig() {
        WeChatAssetConfig weChatAssetConfig = null;
        String weChatConfigText = FileUtils.readAssetText(AppContext.getContext(), ASSET_CONFIG_PATH);
        if (StringUtils.isNotEmpty(weChatConfigText)) {
            weChatAssetConfig = JsonUtils.fromJson(weChatConfigText, WeChatAssetConfig.class);
        }
        // An unreadable or empty file, a null parse result, or a config that fails isValid all end
        // in an IllegalArgumentException that propagates out of onCreate.
        if (weChatAssetConfig == null || !weChatAssetConfig.isValid()) {
            throw new IllegalArgumentException(String.format("Cannot find configuration file or configuration is illegal, filePath: [%s]", ASSET_CONFIG_PATH));
        }

        return weChatAssetConfig;
    }
}
