/*
 * Registers UMengNode as one NodeExtensionPoint implementation when ServiceLoaderInit.init reaches
 * this group.
 */
package com.sankuai.waimai.router.generated.service;

import cn.talrolor.container.node.NodeExtensionPoint;
import cn.talrolor.lib.umeng.UMengNode;

import com.sankuai.waimai.router.service.ServiceLoader;

public class ServiceInit_ab7fda4aa83bc285e6a90680db94aa8 {
    public static void init() {
        // The key is the class's full name plus Extension: UMengNode becomes UMengNodeExtension.
        ServiceLoader.put(NodeExtensionPoint.class,
                "cn.talrolor.lib.umeng.UMengNodeExtension",
                UMengNode.class,
                false);
    }
}
