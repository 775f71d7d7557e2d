/*
 * Registers TransactionNode, the only implementation here from the cn.meldario.biz packages, as a
 * NodeExtensionPoint.
 */
package com.sankuai.waimai.router.generated.service;

import cn.talrolor.container.node.NodeExtensionPoint;
import cn.meldario.biz.transaction.TransactionNode;

import com.sankuai.waimai.router.service.ServiceLoader;

public class ServiceInit_79e7a062a0992e4e582caa54f04837b3 {
    public static void init() {
        // The key is the class's full name plus Extension: TransactionNode becomes
        // TransactionNodeExtension.
        ServiceLoader.put(NodeExtensionPoint.class,
                "cn.meldario.biz.transaction.TransactionNodeExtension",
                TransactionNode.class,
                false);
    }
}
