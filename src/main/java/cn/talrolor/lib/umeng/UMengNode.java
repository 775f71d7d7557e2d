/*
 * Sets up the UMeng SDK when the application module is created: preInit runs in every process,
 * while full init and push registration run only in the main process once the "policy" preference
 * is true. getMetaData supplies the push secret from the manifest.
 */
package cn.talrolor.lib.umeng;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.sankuai.waimai.router.annotation.RouterService;
import com.umeng.commonsdk.UMConfigure;

import cn.talrolor.container.node.AppModule;
import cn.talrolor.container.node.NodeExtensionPoint;
import cn.talrolor.lib.util.prefs.PrefsUtil;

/**
 * UMeng statistics and push. The app key and channel come from the manifest's meta-data; the SDK
 * is initialised only once the user accepted the privacy policy (pref "policy").
 */
@RouterService(interfaces = NodeExtensionPoint.class)
public class UMengNode extends AppModule {

    @Override
    public void onCreate(Application application, String processName, boolean isMainProcess) {
        super.onCreate(application, processName, isMainProcess);
        // preInit comes before the early return, so processes that skip full init still get it.
        UMConfigure.preInit(application, null, null);
        if (!isMainProcess || !PrefsUtil.getBoolean(application, "policy", false)) {
            return;
        }
        UMConfigure.init(application, UMConfigure.DEVICE_TYPE_PHONE, getMetaData(application, "UMENG_MESSAGE_SECRET"));
        PushManager.getInstance().register(application);
    }

    private static String getMetaData(Application application, String name) {
        try {
            ApplicationInfo info = application.getPackageManager()
                    .getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            // A missing meta-data bundle, a missing key or an unknown package all give null, and
            // that null is passed on to init.
            return info.metaData == null ? null : info.metaData.getString(name);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
