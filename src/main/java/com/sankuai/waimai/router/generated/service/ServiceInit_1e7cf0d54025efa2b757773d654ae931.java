/*
 * Registers ContactsNode as one NodeExtensionPoint implementation when ServiceLoaderInit.init
 * reaches this group.
 */
package com.sankuai.waimai.router.generated.service;

import cn.talrolor.container.node.NodeExtensionPoint;
import cn.meldario.lib.contacts.ContactsNode;

import com.sankuai.waimai.router.service.ServiceLoader;

public class ServiceInit_1e7cf0d54025efa2b757773d654ae931 {
    public static void init() {
        // The key is the class's full name with Extension appended, so ContactsNode is stored as
        // ContactsNodeExtension.
        ServiceLoader.put(NodeExtensionPoint.class,
                "cn.meldario.lib.contacts.ContactsNodeExtension",
                ContactsNode.class,
                false);
    }
}
