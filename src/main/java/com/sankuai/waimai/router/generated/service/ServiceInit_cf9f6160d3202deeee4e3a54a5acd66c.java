/*
 * Registers RouterNode as one NodeExtensionPoint implementation, the last group
 * ServiceLoaderInit.init calls.
 */
package com.sankuai.waimai.router.generated.service;

import cn.talrolor.container.node.NodeExtensionPoint;
import cn.talrolor.extension.router.RouterNode;

import com.sankuai.waimai.router.service.ServiceLoader;

public class ServiceInit_cf9f6160d3202deeee4e3a54a5acd66c {
    public static void init() {
        // The key is the class's full name plus Extension: RouterNode becomes RouterNodeExtension.
        ServiceLoader.put(NodeExtensionPoint.class,
                "cn.talrolor.extension.router.RouterNodeExtension",
                RouterNode.class,
                false);
    }
}
