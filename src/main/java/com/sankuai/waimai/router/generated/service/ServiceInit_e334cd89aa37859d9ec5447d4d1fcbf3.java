/*
 * Registers QrCodeExtension as one NodeExtensionPoint implementation when ServiceLoaderInit.init
 * reaches this group.
 */
package com.sankuai.waimai.router.generated.service;

import cn.talrolor.container.node.NodeExtensionPoint;
import cn.talrolor.lib.qrcode.QrCodeExtension;

import com.sankuai.waimai.router.service.ServiceLoader;

public class ServiceInit_e334cd89aa37859d9ec5447d4d1fcbf3 {
    public static void init() {
        // The key uses capital R and C and adds Node, QRCodeNodeExtension, so it does not match
        // the class name QrCodeExtension.
        ServiceLoader.put(NodeExtensionPoint.class,
                "cn.talrolor.lib.qrcode.QRCodeNodeExtension",
                QrCodeExtension.class,
                false);
    }
}
