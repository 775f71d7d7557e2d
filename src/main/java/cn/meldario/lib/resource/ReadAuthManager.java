/*
 * Asks the API for a readable URL for a private resource file and returns it asynchronously.
 * requestReadAuth posts the file name as JSON to the private access path through the shared
 * singleton. The response listener takes accessUrl from the response data only when the response
 * succeeded with code 0. On every response the callback is invoked, with a null or empty URL when
 * none was found, so callers must check the value.
 */
package cn.meldario.lib.resource;

import android.support.annotation.NonNull;

import cn.talrolor.lib.network.request.core.HttpCallback;
import cn.talrolor.lib.network.request.base.HttpRequest;
import cn.talrolor.lib.network.request.model.BodyFormat;
import cn.talrolor.lib.network.request.model.HttpMethod;
import cn.talrolor.lib.network.request.model.HttpResponse;
import cn.talrolor.lib.network.request.model.RequestBody;
import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.text.StringUtils;
import cn.talrolor.lib.util.utils.DomainManager;
import cn.talrolor.lib.util.utils.JsonUtils;
import cn.meldario.lib.resource.model.RequestReadAuthParameter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class ReadAuthManager {
    /**
     * 私有资源请求url
     */
    private static final String READ_AUTH_PATH = "/resource/getPrivateAccessUrl";

    private static final ReadAuthManager INSTANCE = new ReadAuthManager();
    /**
     * Only the most recent request is kept here; each call overwrites it.
     */
    private HttpRequest readAuthCall;

    private ReadAuthManager() {
    }

    public static ReadAuthManager getInstance() {
        return INSTANCE;
    }

    /**
     * 请求URL（异步方法）
     *
     * @param fileName 文件名称
     * @param callback {@link AccessUrlCallback}
     */
    public void requestReadAuth(String fileName, AccessUrlCallback callback) {
        LOG.info(LogModule.RESOURCE, "Start request read auth, fileName: [%s]", fileName);
        String parameter = JsonUtils.toJson(new RequestReadAuthParameter(fileName));
        readAuthCall = new HttpRequest.HttpRequestBuilder()
                .url(DomainManager.getApiUrl(READ_AUTH_PATH))
                .method(HttpMethod.HttpPost)
                .body(RequestBody.create(BodyFormat.JSON, parameter))
                .tag("requestReadAuthApi")
                .parseResponse(true)
                .listener(new HttpCallback() {
                    @Override
                    public void onResponse(@NonNull HttpRequest request, @NonNull HttpResponse response) {
                        super.onResponse(request, response);

                        boolean isSuccess = response.isSuccess();
                        String accessUrl = null;
                        // A response that succeeds at transport level but carries a non-zero code
                        // leaves accessUrl null.
                        if (isSuccess && response.getCode() == 0) {
                            // Malformed data is caught and handled as a failure: accessUrl stays
                            // null.
                            try {
                                JSONObject json = JSON.parseObject(response.getData());
                                if (json != null) {
                                    accessUrl = json.getString("accessUrl");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // A null or empty URL is logged as a failure but is still passed to the
                        // callback below.
                        if (!StringUtils.isNotEmpty(accessUrl)) {
                            LOG.warning(LogModule.RESOURCE, "Request read auth failed, fileName: [%s], accessUrl: [%s]", fileName,
                                    accessUrl);
                        } else {
                            LOG.info(LogModule.RESOURCE, "Request read auth success, fileName: [%s], accessUrl: [%s]", fileName,
                                    accessUrl);
                        }

                        // The callback is not null-checked, so every caller must supply one.
                        callback.onResult(fileName, accessUrl);
                    }
                })
                .build();

        readAuthCall.execute();
    }
}
