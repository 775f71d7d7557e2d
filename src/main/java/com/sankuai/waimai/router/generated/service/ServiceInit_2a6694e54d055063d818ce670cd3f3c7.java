/*
 * Registers four application-level NodeExtensionPoint implementations. Each one goes under a key
 * built from its class's full name with Extension appended, so
 * com.gardevik.appproduct.application.VersionNode becomes
 * com.gardevik.appproduct.application.VersionNodeExtension. The four puts run in the written
 * order, not the import order.
 */
package com.sankuai.waimai.router.generated.service;

import cn.talrolor.container.node.NodeExtensionPoint;

import com.gardevik.appproduct.application.AppNode;
import com.gardevik.appproduct.application.CrashNode;
import com.gardevik.appproduct.application.EnvNode;
import com.gardevik.appproduct.application.VersionNode;
import com.sankuai.waimai.router.service.ServiceLoader;

public class ServiceInit_2a6694e54d055063d818ce670cd3f3c7 {
    public static void init() {
        // Like the other three, this key is a fixed string literal, so it does not follow the
        // class if the class is renamed.
        ServiceLoader.put(NodeExtensionPoint.class,
                "com.gardevik.appproduct.application.VersionNodeExtension",
                VersionNode.class,
                false);
        ServiceLoader.put(NodeExtensionPoint.class,
                "com.gardevik.appproduct.application.CrashNodeExtension",
                CrashNode.class,
                false);
        ServiceLoader.put(NodeExtensionPoint.class,
                "com.gardevik.appproduct.application.AppNodeExtension",
                AppNode.class,
                false);
        ServiceLoader.put(NodeExtensionPoint.class,
                "com.gardevik.appproduct.application.EnvNodeExtension",
                EnvNode.class,
                false);
    }
}
