/*
 * Contract for filling in an OkHttp request builder and then handling its response; by default
 * handleResponse only calls validateResponse, which does nothing unless overridden.
 */
package cn.talrolor.lib.network.request.base;

import cn.talrolor.lib.network.request.model.HttpResponse;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 请求处理: 构造OkHttp请求并解析响应
 */
public interface RequestHandler {

    void configure(Request.Builder builder);

    default void handleResponse(Response response, HttpResponse result) {
        validateResponse(response, result);
    }

    default void validateResponse(Response response, HttpResponse result) {
    }
}
