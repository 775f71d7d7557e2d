/*
 * Adds headers from registered HeaderProvider instances to every outgoing OkHttp request.
 * Providers sit in one static list shared by all interceptor instances and guarded by locking on
 * that list, so registration and collection can happen on different threads. On each call, headers
 * are gathered fresh from every provider and set on a copy of the request before it proceeds.
 */
package cn.talrolor.lib.network.interceptor;

import android.support.annotation.WorkerThread;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description: Header 拦截器
 */
public class HeaderInterceptor implements Interceptor {

    private static final List<HeaderProvider> providers = new ArrayList<>();

    /**
     * 添加{@link HeaderProvider}
     */
    public static void addHeaderProvider(HeaderProvider headerProvider) {
        synchronized (providers) {
            providers.add(headerProvider);
        }
    }

    private static Map<String, String> collectHeaders() {
        synchronized (providers) {
            Map<String, String> map = new HashMap<>();
            // Later providers win on duplicate names because putAll overwrites. If two providers
            // both return Token, the value from the one registered last is used.
            for (HeaderProvider headerProvider : providers) {
                Map<String, String> headers = headerProvider.getHeaders();
                if (headers != null && headers.size() > 0) {
                    map.putAll(headers);
                }
            }
            return map;
        }
    }

    @Override
    @WorkerThread
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (request != null) {
            Request.Builder builder = request.newBuilder();
            for (Map.Entry<String, String> entry : collectHeaders().entrySet()) {
                // header() replaces any existing header of that name instead of adding a second
                // one.
                builder.header(entry.getKey(), entry.getValue());
            }
            request = builder.build();
            return chain.proceed(request);
        } else {
            return null;
        }
    }
}
