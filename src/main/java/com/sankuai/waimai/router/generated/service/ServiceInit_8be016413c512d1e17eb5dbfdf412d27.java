/*
 * Registers PdfExtension as one NodeExtensionPoint implementation when ServiceLoaderInit.init
 * reaches this group.
 */
package com.sankuai.waimai.router.generated.service;

import cn.talrolor.container.node.NodeExtensionPoint;
import cn.meldario.lib.pdf.PdfExtension;

import com.sankuai.waimai.router.service.ServiceLoader;

public class ServiceInit_8be016413c512d1e17eb5dbfdf412d27 {
    public static void init() {
        // The key writes PDF in capitals and adds Node, PDFNodeExtension, unlike the class name
        // PdfExtension.
        ServiceLoader.put(NodeExtensionPoint.class,
                "cn.meldario.lib.pdf.PDFNodeExtension",
                PdfExtension.class,
                false);
    }
}
