/*
 * Registers PayNode as one NodeExtensionPoint implementation, the first group
 * ServiceLoaderInit.init calls.
 */
package com.sankuai.waimai.router.generated.service;

import cn.talrolor.container.node.NodeExtensionPoint;
import cn.meldario.lib.pay.PayNode;

import com.sankuai.waimai.router.service.ServiceLoader;

public class ServiceInit_1ec4d741fd040a200a18202de89368e3 {
    public static void init() {
        // The key is the package and class name plus Extension, giving
        // cn.meldario.lib.pay.PayNodeExtension.
        ServiceLoader.put(NodeExtensionPoint.class,
                "cn.meldario.lib.pay.PayNodeExtension",
                PayNode.class,
                false);
    }
}
