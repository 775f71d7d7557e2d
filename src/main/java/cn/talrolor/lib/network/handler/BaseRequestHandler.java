/*
 * Turns an HttpRequest into an OkHttp request. configure copies custom headers, then builds a GET
 * or a POST. For a GET the parameters go into the URL query. For a POST they become a form body,
 * and a JSON body is used only when there are no parameters. Subclasses supply handleResponse.
 */
package cn.talrolor.lib.network.handler;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import cn.talrolor.lib.network.request.base.HttpRequest;
import cn.talrolor.lib.network.request.base.RequestHandler;
import cn.talrolor.lib.network.request.model.BodyFormat;
import cn.talrolor.lib.network.request.model.RequestBody;
import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.text.StringUtils;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 请求Handler
 */
@WorkerThread
public abstract class BaseRequestHandler implements RequestHandler {

    protected final HttpRequest request;

    public BaseRequestHandler(HttpRequest request) {
        this.request = request;
    }

    @WorkerThread
    @Override
    public void configure(Request.Builder builder) {
        // 自定义header
        Map<String, String> headers = request.getHeaders();
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.header(entry.getKey(), entry.getValue());
            }
        }

        // 构造get和post请求
        switch (request.getMethod()) {
            case HttpGet:
            case HttpsGet:
                String url = buildUrl();
                builder.url(url).get();
                break;

            case HttpPost:
            case HttpsPost:
                okhttp3.RequestBody body = buildBody();
                if (body == null) {
                    // OkHttp requires a body for POST, so a request with neither parameters nor a
                    // JSON body sends an empty one.
                    body = okhttp3.RequestBody.create(null, new byte[0]);
                }
                builder.url(request.getUrl()).post(body);
                break;
        }
    }

    @Nullable
    private synchronized okhttp3.RequestBody buildBody() {
        switch (request.getMethod()) {
            case HttpPost:
            case HttpsPost: {
                Map<String, Object> params = request.getParams();
                // Parameters take precedence: when any exist, the JSON body is ignored. Assumes
                // getParams never returns null.
                if (params.size() > 0) {
                    // 对request里的params进行处理
                    FormBody.Builder formBuilder = new FormBody.Builder();
                    for (Map.Entry<String, Object> entry : params.entrySet()) {
                        String v = String.valueOf(entry.getValue());
                        if (v != null) {
                            formBuilder.add(entry.getKey(), v);
                        }
                    }
                    return formBuilder.build();
                }

                // 没有params时，再看是否需要对body赋值
                RequestBody body = request.getBody();
                // Reached only with no parameters. A JSON body with content is sent as UTF-8 JSON;
                // any other format gives null.
                if (body != null && body.getFormat() == BodyFormat.JSON && body.getContent() != null) {
                    okhttp3.RequestBody reqBody = okhttp3.RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), body.getContent());
                    return reqBody;
                }
            }
            break;

            default:
                break;
        }

        return null;
    }

    @NonNull
    private String buildUrl() {
        String url = request.getUrl();

        String query = buildQuery();
        if (query != null) {
            StringBuilder sb = new StringBuilder(url);
            // The query starts with '?'; if the URL already has one, it is swapped for '&'.
            // Example: "/a?x=1" plus "?y=2" gives "/a?x=1&y=2".
            sb.append(url.indexOf('?') < 0 ? query : "&" + query.substring(1));
            url = sb.toString();
            sb.setLength(0);
        }

        return url;
    }

    @Nullable
    private synchronized String buildQuery() {
        Map<String, Object> params = request.getParams();
        int size = params.size();
        // No parameters means no query, and buildUrl uses the URL unchanged.
        if (size == 0) {
            return null;
        }

        int paramsSize = 0;
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            try {
                String value = String.valueOf(entry.getValue());
                // Entries with an empty value are skipped, so they neither appear in the URL nor
                // count toward paramsSize.
                if (StringUtils.isEmpty(value)) {
                    continue;
                }

                if (paramsSize == 0) {
                    query.append("?");
                } else {
                    query.append("&");
                }
                query.append(entry.getKey());
                query.append("=");
                // Only the value is URL-encoded as UTF-8; the key is appended as given.
                query.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                paramsSize++;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // nothing encode
        if (paramsSize == 0) {
            return null;
        }

        String result = query.toString();
        query.setLength(0);
        LOG.debug(request.getUrl(), result);

        return result;
    }

}
