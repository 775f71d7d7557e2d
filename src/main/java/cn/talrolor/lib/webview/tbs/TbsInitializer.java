/*
 * Groups static QbSdk calls that configure the X5 web core. initX5Core hands a settings map to
 * QbSdk.initTbsSettings, logs before and after, and returns the elapsed milliseconds. The two
 * private helpers hold a QbSdk.preInit call and a fuller setup path that registers download and
 * install listeners, allows downloads off Wi-Fi, then starts initX5Environment.
 */
package cn.talrolor.lib.webview.tbs;

import android.content.Context;

import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;

import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsListener;

import java.util.HashMap;

/**
 * 腾讯X5内核的静态方法可以在主工程进行自由的调用
 */
public class TbsInitializer {
    /**
     * The result is wall-clock milliseconds from entry until initTbsSettings returns.
     */
    public static long initX5Core(Context context) {
        long startTime = System.currentTimeMillis();
        LOG.info(LogModule.WEBVIEW_TBS, "开始初始化腾讯X5内核, context: [%s]", context);

        // Both settings are set to true before the map is passed to QbSdk.
        HashMap<String, Object> map = new HashMap<>();
        map.put("use_speedy_classloader", true);
        map.put("use_dexloader_service", true);
        QbSdk.initTbsSettings(map);

        long delay = System.currentTimeMillis() - startTime;
        LOG.info(LogModule.WEBVIEW_TBS, "结束初始化腾讯X5内核, 耗时: [%s]ms", delay);

        return delay;
    }

    private static void preInitX5(Context context) {
        QbSdk.preInit(context);
    }

    private static void setupInitCallbacks(Context context) {
        // Each listener callback only logs; the download codes are written as received.
        QbSdk.setTbsListener(new TbsListener() {
            @Override
            public void onDownloadFinish(int i) {
                LOG.info(LogModule.WEBVIEW_TBS, "onDownloadFinish, i: [%s]", i);
            }

            @Override
            public void onInstallFinish(int i) {
                LOG.info(LogModule.WEBVIEW_TBS, "onInstallFinish");
            }

            @Override
            public void onDownloadProgress(int i) {
                LOG.info(LogModule.WEBVIEW_TBS, "onDownloadProgress, i: [%s]", i);
            }
        });

        QbSdk.PreInitCallback callback = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean arg) {
                LOG.info(LogModule.WEBVIEW_TBS, "onViewInitFinished, arg: [%s]", arg);
            }

            @Override
            public void onCoreInitFinished() {
                LOG.info(LogModule.WEBVIEW_TBS, "onCoreInitFinished");
            }
        };

        // This is called before initX5Environment, so the setting is already in place when
        // environment setup begins.
        QbSdk.setDownloadWithoutWifi(true);

        // The callback passed here reports view and core completion through logs only.
        QbSdk.initX5Environment(context, callback);
    }

}
