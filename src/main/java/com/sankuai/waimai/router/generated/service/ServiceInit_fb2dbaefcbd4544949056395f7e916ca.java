/*
 * Registers WeChatNode as one NodeExtensionPoint implementation, the sixth group
 * ServiceLoaderInit.init calls.
 */
package com.sankuai.waimai.router.generated.service;

import cn.talrolor.container.node.NodeExtensionPoint;
import cn.meldario.lib.wechat.WeChatNode;

import com.sankuai.waimai.router.service.ServiceLoader;

public class ServiceInit_fb2dbaefcbd4544949056395f7e916ca {
    public static void init() {
        // The key is the class's full name plus Extension: WeChatNode becomes WeChatNodeExtension.
        ServiceLoader.put(NodeExtensionPoint.class,
                "cn.meldario.lib.wechat.WeChatNodeExtension",
                WeChatNode.class,
                false);
    }
}
