/*
 * Registers PhotoExtension as one NodeExtensionPoint implementation when ServiceLoaderInit.init
 * reaches this group.
 */
package com.sankuai.waimai.router.generated.service;

import cn.talrolor.container.node.NodeExtensionPoint;
import cn.meldario.lib.photo.PhotoExtension;

import com.sankuai.waimai.router.service.ServiceLoader;

public class ServiceInit_7958c03d002462c2f4d6a5d149e9b587 {
    public static void init() {
        // The key inserts Node before Extension, PhotoNodeExtension, so it is not the class's own
        // name, PhotoExtension.
        ServiceLoader.put(NodeExtensionPoint.class,
                "cn.meldario.lib.photo.PhotoNodeExtension",
                PhotoExtension.class,
                false);
    }
}
