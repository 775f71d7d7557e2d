/*
 * Interceptor contract with a hook before the request over the parameter map and a hook after the
 * response over the result. The default intercept and validate methods only forward to these two
 * abstract methods.
 */
package cn.talrolor.lib.network.request.base;

import android.support.annotation.NonNull;

import cn.talrolor.lib.network.request.model.HttpResponse;

import java.util.Map;

/**
 * 请求拦截器: 请求前校验参数, 响应后校验结果
 */
public interface RequestInterceptor {

    /**
     * 请求前拦截, 返回结果码不是Success时终止请求
     */
    HttpResponse interceptRequest(@NonNull HttpRequest request, @NonNull Map<String, Object> params);

    /**
     * 响应后拦截
     */
    HttpResponse interceptResponse(@NonNull HttpRequest request, @NonNull HttpResponse response);

    default HttpResponse intercept(@NonNull HttpRequest request, @NonNull Map<String, Object> params) {
        return interceptRequest(request, params);
    }

    default HttpResponse intercept(@NonNull HttpRequest request, @NonNull HttpResponse response) {
        return interceptResponse(request, response);
    }

    /**
     * This and the response overload of intercept both forward to interceptResponse, so overriding
     * one alias changes only the calls made through that alias.
     */
    default HttpResponse validate(@NonNull HttpRequest request, @NonNull HttpResponse response) {
        return interceptResponse(request, response);
    }
}
