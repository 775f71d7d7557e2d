/*
 * Sets up authenticated networking in the main process and recovers from expired tokens. onCreate
 * registers a header provider that adds the stored token as Authorization, builds the OkHttp
 * client with header and logging interceptors, and adds a response interceptor. When a
 * default-domain response carries code 401 or 3, the interceptor calls getPublicKey. If that
 * succeeds, goRefreshToken stores the new token and re-executes the failed request. The static
 * sRerunRequests set, shared by the interceptor and goRefreshToken, marks that re-run so that a
 * second failure does not start another refresh.
 */
package cn.talrolor.extension.base;

import android.app.Application;
import android.support.annotation.NonNull;
import android.util.Log;

import cn.talrolor.container.annotation.NodeOrder;
import cn.talrolor.container.node.AppModule;
import cn.talrolor.container.node.NodeExtensionPoint;
import cn.talrolor.lib.network.request.RequestInterceptors;
import cn.talrolor.lib.network.client.NetworkManager;
import cn.talrolor.lib.network.interceptor.HeaderInterceptor;
import cn.talrolor.lib.network.interceptor.LoggingInterceptor;
import cn.talrolor.lib.network.interceptor.HeaderProvider;
import cn.talrolor.lib.network.request.model.BodyFormat;
import cn.talrolor.lib.network.request.model.HttpMethod;
import cn.talrolor.lib.network.request.model.HttpResponse;
import cn.talrolor.lib.network.request.model.RequestBody;
import cn.talrolor.lib.network.request.model.ResultCode;
import cn.talrolor.lib.network.request.core.HttpCallback;
import cn.talrolor.lib.network.request.base.HttpRequest;
import cn.talrolor.lib.network.request.base.RequestInterceptor;
import cn.talrolor.lib.util.activity.ActivityStack;
import cn.talrolor.lib.util.app.AppContext;
import cn.talrolor.lib.util.header.HeaderUtils;
import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.text.CharSequenceUtils;
import cn.talrolor.lib.util.device.DeviceInfo;
import cn.talrolor.lib.util.toast.ToastUtils;
import cn.talrolor.lib.util.utils.DomainManager;
import cn.talrolor.lib.util.utils.JsonUtils;
import cn.talrolor.lib.util.utils.UserSession;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sankuai.waimai.router.annotation.RouterService;

import okhttp3.OkHttpClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * 扩展节点：设置token
 *
 */
@NodeOrder(order =4)
@RouterService(interfaces = NodeExtensionPoint.class)
public class LoginTokenExtension extends AppModule  {

    // Requests re-run after a token refresh; each re-run is not followed by another refresh.
    private static final Set<HttpRequest> sRerunRequests =
            Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<HttpRequest, Boolean>()));



    @Override
    public void onCreate(Application application, String processName, boolean isMainProcess) {
        super.onCreate(application, processName, isMainProcess);
        if(!isMainProcess){
            return;
        }
        // The list holds only AuthHeaderProvider, and it is handed to HttpRequestBuilder.init
        // together with the application.
        List<HeaderProvider> headerProviderList = new ArrayList<>();
        headerProviderList.add(new AuthHeaderProvider());
        HttpRequest.HttpRequestBuilder.init(application, headerProviderList);
        // OkHttp runs application interceptors in the order they are added, so LoggingInterceptor
        // sees each request as HeaderInterceptor left it.
        NetworkManager.init(new OkHttpClient.Builder().addInterceptor(new HeaderInterceptor()).addInterceptor(new LoggingInterceptor()));
        RequestInterceptors.addInterceptor(new ResponseInterceptor());
    }





    /**
     * Checks only responses from the default API domain. A body code of 401 or 3 starts the token
     * refresh chain, provided a token is stored and the response is neither from the refresh chain
     * nor from the one re-run after a refresh. A code of 404 shows an upgrade toast. The
     * response itself is never altered.
     */
    private static class ResponseInterceptor implements RequestInterceptor {
        int retryCount = 0;

        @Override
        public HttpResponse interceptRequest(@NonNull HttpRequest request, @NonNull Map<String, Object> headers) {
            // Returns a new Success result and leaves the headers map untouched, so no check is
            // made on the request side.
            return new HttpResponse(ResultCode.Success);
        }

        @Override
        public HttpResponse interceptResponse(@NonNull final HttpRequest request, @NonNull HttpResponse response) {
            // remove both reads and clears the re-run mark in one step, so the mark covers exactly
            // one response, the re-run's own. It is cleared even when the URL is outside the API
            // domain. Example: request A gets 401, the refresh marks A and runs it again, A gets
            // 401 again, remove returns true, and no second refresh starts.
            final boolean rerun = sRerunRequests.remove(request);

            // This is a substring match, so any URL containing the default domain text qualifies,
            // even when that text appears only in the path or query.
            if (request.getUrl().contains(DomainManager.defaultApiDomain)) {

                try {
                    if (response.getBody() != null) {
                        JSONObject jsonObject = JSON.parseObject(response.getBody());
                        // fastjson's getIntValue yields 0 when "code" is missing, so such bodies
                        // match neither branch below.
                        int stasus = jsonObject.getIntValue("code");
                        if (stasus == 401 || stasus == 3) {

                            // Three guards apply. The response must not be the marked re-run. It
                            // must not be tagged refreshLogin, which is the tag of the public-key
                            // and refresh calls themselves. A stored token must be non-empty,
                            // since a logged-out user has no token to refresh.
                            if (!rerun && !"refreshLogin".equals(request.getTag()) && !CharSequenceUtils.isEmpty(UserSession.getAuthToken())) {
                                // The failed request is passed along so goRefreshToken can run it
                                // again once a new token is saved. This call returns at once, and
                                // the caller still receives the failing response.
                                getPublicKey(request);

                            }
                        } else if (stasus == 404) {
                            ToastUtils.showToastText(AppContext.getContext(), "系统升级中，请稍后访问", false);

                        }


                    }
                } catch (Exception e) {
                    // A body that is not JSON throws while parsing. It is swallowed here so the
                    // original response is still returned.
                    e.printStackTrace();
                }

            }
            return response;
        }
        private static final long serialVersionUID = 244813136873L;
    }
    /**
     *  刷新token获取公钥
     */
    public static void getPublicKey(final HttpRequest request) {
        try {
            String path = DomainManager.getApiUrl("/commonlogin/getPublicKey");
            Log.d("刷新PublicKey获取路径", path + "::");

            // This is a GET tagged refreshLogin, so a 401 or 3 on this call is ignored by
            // ResponseInterceptor rather than starting a nested refresh.
            new HttpRequest.HttpRequestBuilder().url(path).method(HttpMethod.HttpGet)
                    .tag("refreshLogin").requireAuth(true)
                    .callback(new HttpCallback() {
                        @Override
                        public void onResponse(@NonNull HttpRequest r, @NonNull HttpResponse response) {
                            super.onResponse(r, response);

                            try {
                                LOG.info("刷新PublicKey返回数据", response.getBody() + "::");
                                JSONObject jsonObject = JSON.parseObject(response.getBody());
                                // When parsing gives null, the chain stops here, with no refresh
                                // and no toast.
                                if (jsonObject != null) {
                                    Integer codes = jsonObject.getInteger("code");
                                    // Only a code of exactly 0 continues to goRefreshToken with
                                    // the original request. Any other code, including a missing
                                    // one, shows the re-login toast on the top activity.
                                    if (codes != null && codes == 0) {

                                        goRefreshToken(request);
                                    }else{
                                        ToastUtils.showToastText(ActivityStack.getInstance().getTopActivity(), "token过期，请重新登录", false);
                                    }

                                }

                            } catch (Exception e) {
                                // An unparsable body lands here and gets the same re-login toast,
                                // shown through the application context instead of the top
                                // activity.
                                e.printStackTrace();
                                ToastUtils.showToastText(AppContext.getContext(), "token过期，请重新登录", false);
                            }

                        }
                    }).build().execute();
        } catch (Exception e) {
        }
    }

    /**
     *  获取到公钥之后刷新token并重新执行因为token过期方式失败的请求
     */
    public static void goRefreshToken( final  HttpRequest request) {
        try {
            String path = DomainManager.getApiUrl("/commonlogin/refreshLogin");
            // The refresh body carries just the stored user id under "userId", serialized by
            // JsonUtils.
            Map<String, String> params = new HashMap<>();
            params.put("userId", UserSession.getUserId());


            String postData = JsonUtils.toJsonString(params);
            Log.d("刷新token获取路径", path + "::" + postData);

            // This is a POST with the same refreshLogin tag, so a failure of the refresh itself
            // cannot loop back into getPublicKey.
            new HttpRequest.HttpRequestBuilder().url(path).method(HttpMethod.HttpsPost)
                    .body(RequestBody.create(BodyFormat.JSON, postData))
                    .tag("refreshLogin").requireAuth(true)
                    .callback(new HttpCallback() {
                        @Override
                        public void onResponse(@NonNull HttpRequest r, @NonNull HttpResponse response) {
                            super.onResponse(r, response);

                            try {
                                LOG.info("刷新token返回数据", response.getBody() + "::");
                                JSONObject jsonObject = JSON.parseObject(response.getBody());
                                if (jsonObject != null) {
                                    Integer codes = jsonObject.getInteger("code");
                                    if (codes != null && codes == 0) {
                                        // The new token is read from a response header, not the
                                        // body. The capitalized name is tried first, and the
                                        // lowercase one only when the first is missing or empty.
                                        String auth = response
                                                .getHeader("Authorization");
                                        if (auth == null || CharSequenceUtils.isEmpty(auth)) {
                                            auth = response.getHeader("authorization");
                                        }
                                        // With code 0 but no usable header, nothing is stored, the
                                        // request is not re-run and no toast appears.
                                        if (auth != null&& !CharSequenceUtils.isEmpty(auth)) {
                                            //保存token
                                            UserSession.setAuthToken(auth);

                                            // The mark must be in place before execute, so that
                                            // when the re-run's response reaches
                                            // ResponseInterceptor, remove finds it and skips a
                                            // second refresh, even if the new token is rejected as
                                            // well. Weak keys keep a mark from holding on to a
                                            // request that never gets a response.
                                            sRerunRequests.add(request);
                                            // This re-executes the same HttpRequest object, and it
                                            // runs after setAuthToken, so the token saved just
                                            // above is the one UserSession now returns.
                                            request.execute();

                                            String times = DeviceInfo.formatTime(DeviceInfo.currentTime());
                                            Log.d("获取时间戳保存", times + "::");
                                            UserSession.setDate(times + "");

                                        }

                                    } else{
                                        ToastUtils.showToastText(ActivityStack.getInstance().getTopActivity(), "token过期，请重新登录", false);
                                    }

                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtils.showToastText(AppContext.getContext(), "token过期，请重新登录", false);
                            }

                        }
                    }).build().execute();
        } catch (Exception e) {
        }
    }




    /**
     * Reads the token on every call to getHeaders, so a refreshed token is used without
     * registering the provider again.
     */
    private static class AuthHeaderProvider implements HeaderProvider {

        @Override
        public Map<String, String> getHeaders() {
            Map<String, String> headers = HeaderUtils.getHeaders(AppContext.getContext());
            String auth = UserSession.getAuthToken();
            // Because of string concatenation, a null token is sent as the text "null", so the
            // header is present even when no token is stored.
            headers.put("Authorization", auth + "");
            return headers;
        }
    }
}
