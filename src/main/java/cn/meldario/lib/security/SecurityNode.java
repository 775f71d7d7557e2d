/*
 * App module hook that, on the main process only, loads the SanWei CA configuration from assets
 * into CertManager. It then registers the security JS interface and callback with PageManager and
 * logs how long this took. It is annotated @RouterService as a NodeExtensionPoint implementation.
 * Configuration loading comes first and throws IllegalArgumentException when the asset is missing
 * or invalid; in that case JS registration never happens and the exception leaves onCreate.
 */
package cn.meldario.lib.security;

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
import cn.meldario.lib.security.jscallback.SecurityJsCallback;
import cn.meldario.lib.security.jsinterface.SecurityJSInterface;
import cn.meldario.lib.security.model.EnumSecurityPlatform;
import cn.meldario.lib.security.sanwei.SanWeiConfiguration;

import com.sankuai.waimai.router.annotation.RouterService;

/**
 * 安全控件模块节点：读取CA平台配置，注册安全控件JS接口及回调
 */
@RouterService(interfaces = NodeExtensionPoint.class)
public class SecurityNode extends AppModule {
    /**
     * Path relative to the app's assets folder, read by readConfiguration.
     */
    private static final String ASSET_CONFIG_PATH = "config_security.json";

    @Override
    public void onCreate(Application application, String processName, boolean isMainProcess) {
        // Superclass setup runs in every process, before the main-process check.
        super.onCreate(application, processName, isMainProcess);

        // 只在主进程中执行
        if (!isMainProcess) {
            return;
        }
        LOG.info(LogModule.SECURITY, "SecurityNode begin initialization");
        long startTime = System.currentTimeMillis();

        // Must come before the registrations below: if readConfiguration throws, onCreate stops
        // here.
        CertManager.getInstance().setPlatformConfig(EnumSecurityPlatform.SANWEI, readConfiguration());

        // "appSecurity" is the JavaScript object name that the certificate pages call.
        PageManager.registerJSInterface("appSecurity", SecurityJSInterface.class);
        // Registers SecurityJsCallback with PageManager, after the JS interface has been
        // registered.
        PageManager.registerJSMethod(SecurityJsCallback.class);

        // Elapsed milliseconds for the main-process work only.
        long costTime = System.currentTimeMillis() - startTime;
        LOG.info(LogModule.SECURITY, "SecurityNode complete initialization, it takes [%s] MS", String.valueOf(costTime));
    }

    /**
     * 读取assets/config_security.json；缺失或不完整时抛出IllegalArgumentException
     */
    static SanWeiConfiguration readConfiguration() {
        // Stays null when the asset text is empty, which then takes the same error path as content
        // that fails to parse.
        SanWeiConfiguration configuration = null;
        String text = FileUtils.readAssetText(AppContext.getContext(), ASSET_CONFIG_PATH);
        if (StringUtils.isNotEmpty(text)) {
            configuration = JsonUtils.fromJson(text, SanWeiConfiguration.class);
        }
        // A null parse result and a configuration failing isValid both throw; the message names
        // the asset path.
        if (configuration == null || !configuration.isValid()) {
            throw new IllegalArgumentException(String.format("Cannot find configuration file or configuration is illegal, filePath: [%s]", ASSET_CONFIG_PATH));
        }
        return configuration;
    }
}
