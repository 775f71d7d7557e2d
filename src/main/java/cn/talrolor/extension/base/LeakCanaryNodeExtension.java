/*
 * In onCreate, compares the current process name with the package name joined to ":leakcanary" by
 * StringUtils.join, and returns early when they differ. Nothing follows the check, so both
 * outcomes end the method without further work.
 */
package cn.talrolor.extension.base;

import android.app.Application;

import cn.talrolor.container.node.AppModule;
import cn.talrolor.container.node.NodeExtensionPoint;
import cn.talrolor.lib.util.text.StringUtils;

import com.sankuai.waimai.router.annotation.RouterService;

/**
 * 扩展节点：内存泄露检查工具 LeakCanary
 *
 */
@RouterService(interfaces = NodeExtensionPoint.class)
public class LeakCanaryNodeExtension extends AppModule {

    @Override
    public void onCreate(Application application, String processName, boolean isMainProcess) {
        super.onCreate(application, processName, isMainProcess);
        if (!processName.equals(StringUtils.join(application.getPackageName(), ":leakcanary"))) {
            return;
        }
    }
}
