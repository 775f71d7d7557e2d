/*
 * Registers SecurityNode as one NodeExtensionPoint implementation when ServiceLoaderInit.init
 * reaches this group.
 */
package com.sankuai.waimai.router.generated.service;

import cn.talrolor.container.node.NodeExtensionPoint;
import cn.meldario.lib.security.SecurityNode;

import com.sankuai.waimai.router.service.ServiceLoader;

public class ServiceInit_491d565e44c7ef498bcb69270e6093a0 {
    public static void init() {
        // The key is the class's full name plus Extension, so
        // cn.meldario.lib.security.SecurityNode becomes SecurityNodeExtension.
        ServiceLoader.put(NodeExtensionPoint.class,
                "cn.meldario.lib.security.SecurityNodeExtension",
                SecurityNode.class,
                false);
    }
}
