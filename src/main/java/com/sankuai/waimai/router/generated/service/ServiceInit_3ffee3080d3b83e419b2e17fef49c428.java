/*
 * Registers ten base extensions under NodeExtensionPoint, all from the cn.talrolor.extension.base
 * packages, each with a literal key string. Unlike most groups, several keys here are not the
 * implementing class's name plus Extension. Some name a different package or a different word, so
 * a key alone does not identify its class, and each mapping has to be read from its own put call.
 */
package com.sankuai.waimai.router.generated.service;

import cn.talrolor.container.node.NodeExtensionPoint;
import cn.talrolor.extension.base.DevToolsNodeExtension;
import cn.talrolor.extension.base.DexNodeExtension;
import cn.talrolor.extension.base.LeakCanaryNodeExtension;
import cn.talrolor.extension.base.LoginTokenExtension;
import cn.talrolor.extension.base.SafeControlNodeExtension;
import cn.talrolor.extension.base.UploadNodeExtension;
import cn.talrolor.extension.base.BootstrapExtension;
import cn.talrolor.extension.base.bugly.BuglyNode;
import cn.talrolor.extension.base.launch.AppLaunchTracker;
import cn.talrolor.extension.base.navbar.NavigationBarNode;

import com.sankuai.waimai.router.service.ServiceLoader;

public class ServiceInit_3ffee3080d3b83e419b2e17fef49c428 {
    public static void init() {
        // The key spells Leakcanary with a lower-case c while the class is
        // LeakCanaryNodeExtension. Java strings compare case-sensitively, so the key must be used
        // exactly as written.
        ServiceLoader.put(NodeExtensionPoint.class,
                "cn.talrolor.extension.base.LeakcanaryNodeExtension",
                LeakCanaryNodeExtension.class,
                false);
        // The key reads SafelyControl while the class is SafeControlNodeExtension.
        ServiceLoader.put(NodeExtensionPoint.class,
                "cn.talrolor.extension.base.SafelyControlNodeExtension",
                SafeControlNodeExtension.class,
                false);
        // UploadNodeExtension, and DexNodeExtension and DevToolsNodeExtension below, are keyed by
        // their own fully qualified class names.
        ServiceLoader.put(NodeExtensionPoint.class,
                "cn.talrolor.extension.base.UploadNodeExtension",
                UploadNodeExtension.class,
                false);
        // The widget key maps to NavigationBarNode, which lives in the navbar package rather than
        // a widget one.
        ServiceLoader.put(NodeExtensionPoint.class,
                "cn.talrolor.extension.base.widget.WidgetNodeExtension",
                NavigationBarNode.class,
                false);
        ServiceLoader.put(NodeExtensionPoint.class,
                "cn.talrolor.extension.base.DexNodeExtension",
                DexNodeExtension.class,
                false);
        ServiceLoader.put(NodeExtensionPoint.class,
                "cn.talrolor.extension.base.DevToolsNodeExtension",
                DevToolsNodeExtension.class,
                false);
        ServiceLoader.put(NodeExtensionPoint.class,
                "cn.talrolor.extension.base.bugly.BuglyNodeExtension",
                BuglyNode.class,
                false);
        // The startup key maps to AppLaunchTracker from the launch package.
        ServiceLoader.put(NodeExtensionPoint.class,
                "cn.talrolor.extension.base.startup.StartUpNodeExtension",
                AppLaunchTracker.class,
                false);
        // The network key maps to LoginTokenExtension, and the util key below maps to
        // BootstrapExtension.
        ServiceLoader.put(NodeExtensionPoint.class,
                "cn.talrolor.extension.base.NetworkNodeExtension",
                LoginTokenExtension.class,
                false);
        ServiceLoader.put(NodeExtensionPoint.class,
                "cn.talrolor.extension.base.UtilNodeExtension",
                BootstrapExtension.class,
                false);
    }
}
