/*
 * Reads a whole response as text into an HttpResponse. It copies every header, stores body and
 * status, marks Success, then runs the global and per-request interceptors. A null response
 * becomes NoResponse, and any exception becomes Timeout.
 */
package cn.talrolor.lib.network.handler;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import cn.talrolor.lib.network.R;
import cn.talrolor.lib.network.request.base.HttpRequest;
import cn.talrolor.lib.network.request.base.RequestInterceptor;
import cn.talrolor.lib.network.request.model.HttpResponse;
import cn.talrolor.lib.network.request.model.ResultCode;

import okhttp3.Response;

/**
 * 请求Handler
 */
@WorkerThread
public final class StringResponseHandler extends BaseRequestHandler {

    public StringResponseHandler(HttpRequest request) {
        super(request);
    }

    @WorkerThread
    @Override
    public void handleResponse(Response response, HttpResponse result) {
        try {
            if (response != null) {
                // parse all headers
                if (response.headers() != null) {
                    // names() lists each header name once, and header(key) returns only its last
                    // value, so a repeated header keeps a single value.
                    for (String key : response.headers().names()) {
                        result.addHeader(key, response.header(key));
                    }
                }

                // parse content
                result.body = response.body().string();
                result.statusCode = response.code();

                // Set before the interceptors, so they see Success and can downgrade it.
                result.code = ResultCode.Success;

                // 全局拦截器
                RequestInterceptor gi = request.getBuilder().getGlobalInterceptor();
                if (gi != null) {
                    gi.intercept(request, result);
                }

                // 自定义拦截器
                for (RequestInterceptor it : request.getInterceptors()) {
                    it.intercept(request, result);
                }
            } else {
                result.code = ResultCode.NoResponse;
                result.message = request.getContext().getString(R.string.lib_network_net_msg6);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.code = ResultCode.Timeout;
            result.message = request.getContext().getString(R.string.lib_network_net_msg10);
        }
    }

    private boolean validateJson(@NonNull HttpResponse result) {
        // invalid content
        if (TextUtils.isEmpty(result.body)) {
            result.code = ResultCode.JSONInValid;
            result.message = request.getContext().getString(R.string.lib_network_net_msg7);
            return false;
        }

        // filter BOM
        if (result.body.startsWith("\uFEFF")) {
            result.body = result.body.substring(1);
        }

        return true;
    }
}
