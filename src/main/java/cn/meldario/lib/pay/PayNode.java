/*
 * Sets up the payment module when the app starts, in the main process only. It reads
 * config_pay.json from assets and puts the WeChat app id into a PayData that it gives to the
 * PayHandler singleton. It then installs DefaultPayProvider as the PayManager processor and
 * registers the "pay" JS interface and the pay web component with PageManager. A lifecycle
 * callback watches for the activity recorded by setStartPayActivity. When that activity resumes,
 * it asks PayHandler to retry pending queries 1000 ms later, so the activity must be recorded
 * before payment starts for the retry to happen.
 */
package cn.meldario.lib.pay;

import android.app.Activity;
import android.app.Application;

import cn.talrolor.container.node.AppModule;
import cn.talrolor.container.node.NodeExtensionPoint;
import cn.talrolor.lib.util.activity.SimpleActivityLifecycleCallbacks;
import cn.talrolor.lib.util.app.AppContext;
import cn.talrolor.lib.util.file.FileUtils;
import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.text.StringUtils;
import cn.talrolor.lib.util.utils.JsonUtils;
import cn.talrolor.lib.webview.component.PageManager;
import cn.meldario.lib.pay.bidsun.DefaultPayProvider;
import cn.meldario.lib.pay.jsinterface.PayJSInterface;
import cn.meldario.lib.pay.model.PayAssetConfig;
import cn.meldario.lib.pay.model.PayChannel;
import cn.meldario.lib.pay.model.PayData;
import cn.meldario.lib.pay.web.PayWebComponent;

import com.sankuai.waimai.router.annotation.RouterService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 支付模块入口类
 *
 */
@RouterService(interfaces = NodeExtensionPoint.class)
public class PayNode extends AppModule {
    /**
     * 记录启动支付的Activity
     */
    private static WeakReference<Activity> weakStartPayActivity = new WeakReference<>(null);

    /**
     * 资产配置文件
     */
    private static final String ASSET_CONFIG_PATH = "config_pay.json";

    /**
     * 记录启动支付的Activity
     *
     * @param activity 启动支付的Activity
     */
    public static void setStartPayActivity(Activity activity) {
        // Each call replaces the previous record. The weak reference does not keep the activity
        // alive; once it is collected, get() returns null and the resume check below never
        // matches.
        weakStartPayActivity = new WeakReference<>(activity);
    }

    @Override
    public void onCreate(Application application, String processName, boolean isMainProcess) {
        super.onCreate(application, processName, isMainProcess);

        /*只在MainProcess中执行*/
        if (!isMainProcess) {
            // Other processes return here, so PayHandler, PayManager and PageManager are
            // configured only in the main process.
            return;
        }
        LOG.info(LogModule.VERIFY, "PayNode begin initialization");

        long startTime = System.currentTimeMillis();

        // Throws IllegalArgumentException when the asset is missing or invalid, which aborts
        // onCreate before anything is registered.
        PayAssetConfig config = getPayAssetConfig();
        PayData payData = new PayData();
        // Only the WeChat app id is taken from the asset config.
        payData.putAppId(PayChannel.WECHAT, config.getAppId());
        PayHandler.getInstance().setPayData(payData);

        PayManager.setProcessor(new DefaultPayProvider());

        PageManager.registerJsInterface("pay", PayJSInterface.class);
        PageManager.registerComponent(PayWebComponent.class);

        // Elapsed wall-clock time of the setup, in milliseconds, used only for the log line.
        long runMilliseconds = System.currentTimeMillis() - startTime;
        LOG.info(LogModule.VERIFY, "PayNode complete initialization, it takes [%s] MS", runMilliseconds);
    }

    private PayAssetConfig getPayAssetConfig() {
        String json = FileUtils.readAsset(AppContext.getContext(), ASSET_CONFIG_PATH);
        PayAssetConfig assetConfig = null;
        // An empty or missing asset skips parsing and leaves assetConfig null, which the check
        // below turns into an exception.
        if (StringUtils.isNotEmpty(json)) {
            assetConfig = JsonUtils.parseObject(json, PayAssetConfig.class);
        }
        // A config that parses but fails isValid is rejected the same way as a missing one.
        if (assetConfig == null || !assetConfig.isValid()) {
            throw new IllegalArgumentException(String.format("Cannot find configuration file or configuration is illegal, filePath: [%s]", ASSET_CONFIG_PATH));
        }
        return assetConfig;
    }

    @Override
    public List<Application.ActivityLifecycleCallbacks> registerActivityLifecycleCallbacks() {
        List<Application.ActivityLifecycleCallbacks> list = new ArrayList<>();
        list.add(new SimpleActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                super.onActivityResumed(activity);
                Activity startPayActivity = weakStartPayActivity.get();
                // Compares by identity with the recorded activity, so resumes of any other
                // activity are ignored.
                if (startPayActivity != null && startPayActivity == activity) {
                    /*回到启动支付的Activity时，延迟1s执行*/
                    AppContext.getMainHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the main handler 1000 ms after the recorded activity
                            // resumes.
                            PayHandler.getInstance().retryPendingQuery();
                        }
                    }, 1000);
                }
            }
        });
        return list;
    }
}
