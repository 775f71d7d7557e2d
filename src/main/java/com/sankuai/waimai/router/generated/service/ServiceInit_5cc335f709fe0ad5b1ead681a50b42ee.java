/*
 * Registers ConfigNodeExtension as one NodeExtensionPoint implementation when
 * ServiceLoaderInit.init reaches this group.
 */
package com.sankuai.waimai.router.generated.service;

import cn.talrolor.container.node.NodeExtensionPoint;
import cn.talrolor.lib.config.ConfigNodeExtension;

import com.sankuai.waimai.router.service.ServiceLoader;

public class ServiceInit_5cc335f709fe0ad5b1ead681a50b42ee {
    public static void init() {
        // The key equals the implementing class's own fully qualified name, unlike groups that add
        // Extension to a Node class.
        ServiceLoader.put(NodeExtensionPoint.class,
                "cn.talrolor.lib.config.ConfigNodeExtension",
                ConfigNodeExtension.class,
                false);
    }
}
