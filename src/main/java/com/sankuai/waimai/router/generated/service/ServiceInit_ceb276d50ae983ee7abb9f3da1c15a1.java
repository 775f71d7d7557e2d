/*
 * Registers WebViewNode from the webview core package as one NodeExtensionPoint implementation.
 */
package com.sankuai.waimai.router.generated.service;

import cn.talrolor.container.node.NodeExtensionPoint;
import cn.talrolor.lib.webview.core.WebViewNode;

import com.sankuai.waimai.router.service.ServiceLoader;

public class ServiceInit_ceb276d50ae983ee7abb9f3da1c15a1 {
    public static void init() {
        // The key is the class's full name plus Extension: WebViewNode becomes
        // WebViewNodeExtension.
        ServiceLoader.put(NodeExtensionPoint.class,
                "cn.talrolor.lib.webview.core.WebViewNodeExtension",
                WebViewNode.class,
                false);
    }
}
