/*
 * Fetches the message summary over HTTP and reduces it to an unread count plus the raw data
 * object. The shared requestSummary adds up whichever counters a caller names and hands the result
 * to a listener. It also serves NewsManager with a different counter. The public entry point turns
 * the result into a MessageEvent on the default EventBus.
 */
package com.gardevik.appproduct.msg;

import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gardevik.appproduct.constant.AppConstant;

import org.greenrobot.eventbus.EventBus;

import cn.talrolor.lib.network.request.base.HttpRequest;
import cn.talrolor.lib.network.request.core.HttpCallback;
import cn.talrolor.lib.network.request.model.HttpMethod;
import cn.talrolor.lib.network.request.model.HttpResponse;
import cn.talrolor.lib.util.utils.DomainManager;
import cn.talrolor.lib.util.utils.UserSession;

/**
 * Fetches the message summary and posts a MessageEvent with the unread count (backlog plus
 * secretary) and the summary JSON the message tab reads.
 */
public class MessageManager {
    private static final MessageManager INSTANCE = new MessageManager();

    public static MessageManager getInstance() {
        return INSTANCE;
    }

    public void requestUnReadMsgCount() {
        // The unread count is backlogNum plus secretaryNum: 3 and 2 give 5.
        requestSummary(new SummaryListener() {
            @Override
            public void onSummary(int count, String data) {
                EventBus.getDefault().post(new MessageEvent(count, data));
            }
        }, "backlogNum", "secretaryNum");
    }

    /**
     * Package-private, so only code in this package can listen to summaries.
     */
    interface SummaryListener {
        void onSummary(int count, String data);
    }

    /** Fetches the summary; the sum of the given counters is the unread count. */
    static void requestSummary(final SummaryListener listener, final String... counters) {
        // The user id comes from UserSession each time the request is built, so it always uses the
        // current session.
        new HttpRequest.HttpRequestBuilder()
                .url(DomainManager.getApiUrl(AppConstant.MESSAGE_SUMMARY_PATH) + "?userId=" + UserSession.getUserId())
                .method(HttpMethod.HttpGet)
                .tag("getNotificationSummary")
                .callback(new HttpCallback() {
                    @Override
                    public void onResponse(@NonNull HttpRequest request, @NonNull HttpResponse response) {
                        super.onResponse(request, response);
                        // A failed request or a nonzero code returns here, so no event is posted
                        // and listeners keep their previous count.
                        if (!response.isSuccess() || response.getCode() != 0) {
                            return;
                        }
                        JSONObject body = JSON.parseObject(response.getBody());
                        JSONObject data = body == null ? null : body.getJSONObject("data");
                        // A null body or a missing data object also ends without calling the
                        // listener.
                        if (data == null) {
                            return;
                        }
                        int count = 0;
                        for (String counter : counters) {
                            // With fastjson, getIntValue gives 0 for a missing key, so a missing
                            // counter simply adds nothing. With no counters named, count stays 0.
                            count += data.getIntValue(counter);
                        }
                        // Passes the whole data object back as a JSON string, so a reader can
                        // parse more than the summed counters.
                        listener.onSummary(count, data.toJSONString());
                    }
                })
                .build()
                .execute();
    }
}
