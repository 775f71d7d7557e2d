/*
 * Process-wide registry of request interceptors. HttpRequestImpl.getInterceptors appends these
 * after the builder's own interceptor, and getInterceptors here returns the live static list.
 */
package cn.talrolor.lib.network.request;

import cn.talrolor.lib.network.request.base.RequestInterceptor;

import java.util.ArrayList;
import java.util.List;

public class RequestInterceptors {

    /**
     * 请求拦截器
     */
    private static List<RequestInterceptor> interceptors = new ArrayList<>();

    public static void addInterceptor(RequestInterceptor interceptor) {
        interceptors.add(interceptor);
    }

    public static List<RequestInterceptor> getInterceptors() {
        return interceptors;
    }

}
