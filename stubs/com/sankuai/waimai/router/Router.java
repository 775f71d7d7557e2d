/* Stand-in for WMRouter's Router (com.sankuai.waimai.router), which no registry serves. */
package com.sankuai.waimai.router;

import com.sankuai.waimai.router.common.DefaultRootUriHandler;
import com.sankuai.waimai.router.core.UriRequest;
import com.sankuai.waimai.router.service.ServiceLoader;

public class Router {
    private static DefaultRootUriHandler rootHandler;

    public static void init(DefaultRootUriHandler handler) {
        rootHandler = handler;
    }

    public static void startUri(UriRequest request) {
        if (rootHandler == null) {
            throw new IllegalStateException("Router.init has not been called");
        }
        rootHandler.startUri(request);
    }

    public static <I, T extends I> T getService(Class<I> clazz, String key) {
        return ServiceLoader.load(clazz).get(key);
    }
}
