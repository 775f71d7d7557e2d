/*
 * Registers two entries from the webview tbs package: a controller under WebViewApi and an init
 * service under NodeExtensionPoint, in that order.
 */
package com.sankuai.waimai.router.generated.service;

import cn.talrolor.container.node.NodeExtensionPoint;
import cn.talrolor.lib.webview.component.controller.WebViewApi;
import cn.talrolor.lib.webview.tbs.TbsInitService;
import cn.talrolor.lib.webview.tbs.TbsWebViewController;

import com.sankuai.waimai.router.service.ServiceLoader;

public class ServiceInit_b316a0d6f36cdc88ef7521e95e61ab58 {
    public static void init() {
        // This is the only put in all these groups whose interface is not NodeExtensionPoint. Its
        // key is a plain constant rather than a class-style name.
        ServiceLoader.put(WebViewApi.class,
                "WEBVIEW_TBS",
                TbsWebViewController.class,
                false);
        // TbsInitService is stored under the key TbsNodeExtension, which is not formed from the
        // class's own name.
        ServiceLoader.put(NodeExtensionPoint.class,
                "cn.talrolor.lib.webview.tbs.TbsNodeExtension",
                TbsInitService.class,
                false);
    }
}
