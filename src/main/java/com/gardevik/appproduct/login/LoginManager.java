package com.gardevik.appproduct.login;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gardevik.appproduct.constant.AppConstant;

import java.util.HashMap;
import java.util.Map;

import cn.talrolor.lib.network.request.base.HttpRequest;
import cn.talrolor.lib.network.request.core.HttpCallback;
import cn.talrolor.lib.network.request.model.BodyFormat;
import cn.talrolor.lib.network.request.model.HttpMethod;
import cn.talrolor.lib.network.request.model.HttpResponse;
import cn.talrolor.lib.network.request.model.RequestBody;
import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.toast.ToastUtils;
import cn.talrolor.lib.util.utils.DomainManager;
import cn.talrolor.lib.util.utils.JsonUtils;
import cn.talrolor.lib.util.utils.UserSession;
import cn.talrolor.lib.webview.component.PageManager;

/**
 * The session check: asks the server whether the user's login still holds (code "0" on resume,
 * "2" on a tab switch); a login that no longer holds clears the session and opens the login page.
 */
public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void requestIsLogin(String code, final Activity activity) {
        Map<String, Object> body = new HashMap<>();
        body.put("userId", UserSession.getUserId());
        body.put("type", code);
        new HttpRequest.HttpRequestBuilder()
                .url(DomainManager.getApiUrl(AppConstant.PORTVERIFY))
                .method(HttpMethod.HttpPost)
                .body(RequestBody.create(BodyFormat.JSON, JSON.toJSONString(body)))
                .tag("requestIsLogin")
                .callback(new HttpCallback() {
                    @Override
                    public void onResponse(@NonNull HttpRequest request, @NonNull HttpResponse response) {
                        super.onResponse(request, response);
                        // Only the server's explicit "not logged in" ends the session; a failed
                        // request leaves it as it is.
                        if (response.isSuccess() && response.getCode() != 0) {
                            // the server's reason is the body's "message" (response.getMessage() is
                            // the engine's own error text, null for a delivered answer)
                            JSONObject answer = JsonUtils.parseObject(response.getBody(), JSONObject.class);
                            String message = answer == null ? null : answer.getString("message");
                            LOG.warning(LogModule.APP, "Login no longer valid: [%s]", message);
                            UserSession.setAuthToken(null);
                            if (activity != null && !activity.isFinishing()) {
                                ToastUtils.showToastText(activity, message, false);
                                PageManager.getInstance().openPage(activity, DomainManager.getH5LoginUrl());
                            }
                        }
                    }
                })
                .build()
                .execute();
    }
}
