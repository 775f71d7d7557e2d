/*
 * Logs each request's method and URL, then logs the elapsed time and HTTP status once the rest of
 * the chain returns. The measured time covers everything downstream of this interceptor.
 */
package cn.talrolor.lib.network.interceptor;

import android.support.annotation.WorkerThread;

import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

/**
 * @Description: 网络请求日志拦截器
 */

public class LoggingInterceptor implements Interceptor {

    @WorkerThread
    @Override
    public Response intercept(Chain chain) throws IOException {
        long t1 = System.nanoTime();
        Request request = chain.request();
        LOG.info(LogModule.NETWORK, "Sending [%s] request [%s]", request.method(), request.url());
        Response response = chain.proceed(request);

        long t2 = System.nanoTime();
        // Converts nanoseconds to milliseconds with one decimal, e.g. 12,345,678 ns gives
        // "12.3ms".
        String takeMs = String.format("%.1fms", (t2 - t1) / 1e6);
        LOG.info(LogModule.NETWORK, "TakeTime Received response for [%s] in [%s] responseCode: [%s]", request.url(), takeMs, String.valueOf(response.code()));
        return response;
    }
}
