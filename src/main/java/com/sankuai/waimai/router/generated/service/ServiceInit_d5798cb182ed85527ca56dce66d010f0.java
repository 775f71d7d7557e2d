/*
 * Registers PersonalVerifyExtension as one NodeExtensionPoint implementation when
 * ServiceLoaderInit.init reaches this group.
 */
package com.sankuai.waimai.router.generated.service;

import cn.talrolor.container.node.NodeExtensionPoint;
import cn.meldario.lib.verify.personal.PersonalVerifyExtension;

import com.sankuai.waimai.router.service.ServiceLoader;

public class ServiceInit_d5798cb182ed85527ca56dce66d010f0 {
    public static void init() {
        // The key adds Node before Extension, PersonalVerifyNodeExtension, so it differs from the
        // class name PersonalVerifyExtension.
        ServiceLoader.put(NodeExtensionPoint.class,
                "cn.meldario.lib.verify.personal.PersonalVerifyNodeExtension",
                PersonalVerifyExtension.class,
                false);
    }
}
