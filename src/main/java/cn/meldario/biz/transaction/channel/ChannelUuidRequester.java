/*
 * Obtains a trade channel uuid from the server for a company and scanned code, reports it to a
 * ChannelUuidCallback, and can close a channel by uuid. requestUuidByType posts the parameters,
 * and the HTTP layer retries up to three times while no uuid comes back. handleUuidResult then
 * reports a failure, reports the uuid with its signature flag, or posts the parameters to the
 * handler, which calls the request again after the poll interval. Polling ends with a uuid, an
 * error, or silently once canContinue is false or no user is logged in.
 */
package cn.meldario.biz.transaction.channel;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;

import cn.talrolor.lib.network.request.core.HttpCallback;
import cn.talrolor.lib.network.request.base.HttpRequest;
import cn.talrolor.lib.network.request.model.BodyFormat;
import cn.talrolor.lib.network.request.model.HttpMethod;
import cn.talrolor.lib.network.request.model.HttpResponse;
import cn.talrolor.lib.network.request.model.RequestBody;
import cn.talrolor.lib.network.request.model.RetryCondition;
import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.text.CharSequenceUtils;
import cn.talrolor.lib.util.text.StringUtils;
import cn.talrolor.lib.util.utils.DomainManager;
import cn.talrolor.lib.util.utils.JsonUtils;
import cn.talrolor.lib.util.utils.UserSession;
import cn.meldario.biz.transaction.constant.TransactionConfig;
import cn.meldario.biz.transaction.model.CloseChannelParameter;
import cn.meldario.biz.transaction.model.EnumSignType;
import cn.meldario.biz.transaction.model.GetChannelUuidParameter;
import cn.meldario.biz.transaction.model.GetChannelUuidResponse;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.concurrent.TimeUnit;

/**
 * 申请通道号
 */
public class ChannelUuidRequester {

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this requester, so
     * that thread needs a Looper, and each delayed re-poll runs on it. A parameter without a sign
     * type goes through requestUuid and its default type; otherwise the stored type is restored
     * with fromValue.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.obj is always a GetChannelUuidParameter, since handleUuidResult is the only
            // sender to this handler.
            GetChannelUuidParameter parameter = (GetChannelUuidParameter) msg.obj;
            Integer signType = parameter.getSignType();
            if (signType != null) {
                requestUuidByType(parameter.getCompanyId(), parameter.getQrCode(), parameter.getChannelType(),
                        EnumSignType.fromValue(signType));
            } else {
                requestUuid(parameter.getCompanyId(), parameter.getQrCode(), parameter.getChannelType());
            }
        }
    };

    /**
     * Only the latest request of each kind is held; each new call replaces it.
     */
    private HttpRequest uuidRequest;
    private HttpRequest closeRequest;

    /**
     * Read into a local before each use. A null callback stops new requests and drops results.
     */
    private ChannelUuidCallback callback;

    public ChannelUuidRequester(ChannelUuidCallback callback) {
        this.callback = callback;
    }

    /**
     * Shorthand that uses the sign type from fromValue(1). channel is unboxed to int, so it must
     * not be null.
     */
    public void requestUuid(String companyId, String qrCode, Integer channel) {
        requestUuidByType(companyId, qrCode, channel, EnumSignType.fromValue(1));
    }

    /**
     * 申请通道号
     *
     * @param companyId 企业Id
     * @param qrCode 二维码或条码
     * @param channel 签署方式
     */
    public void requestUuidByType(String companyId, String qrCode, int channel, EnumSignType signType) {
        String currentUserId = UserSession.getUserId();
        ChannelUuidCallback callback = this.callback;
        // Returns without calling back when there is no callback, canContinue is false, or no user
        // is logged in. Re-polls come back through here, so this is also where polling stops.
        if (callback == null || !callback.canContinue()
                || CharSequenceUtils.isEmpty(currentUserId)) {
            return;
        }
        // final so the anonymous HTTP callback can hand the same parameter to handleUuidResult
        // and, through it, to the next poll.
        final GetChannelUuidParameter parameter = new GetChannelUuidParameter(companyId, qrCode, channel, signType);
        String paramJson = JsonUtils.toJson(parameter);
        LOG.info(LogModule.TRANSACTION, "通道Start get uuid, companyId: [%s], qrCode: [%s], json: [%s]",
                companyId, qrCode, paramJson);

        uuidRequest = new HttpRequest.HttpRequestBuilder()
                .url(DomainManager.getApiUrl(TransactionConfig.GET_CHANNEL_UUID_PATH))
                .method(HttpMethod.HttpPost)
                .body(RequestBody.create(BodyFormat.JSON, paramJson))
                .tag("getChannelUuidApi")
                .retryCount(3)
                .retryCondition(new RetryCondition() {
                    @Override
                    public boolean shouldRetry(HttpResponse response) {
                        // Any response with a non-empty uuid stops retrying, whatever its status
                        // code.
                        GetChannelUuidResponse response2 = parseUuidResponse(response);
                        if (response2 != null && StringUtils.isNotEmpty(response2.getUuid())) {
                            return false;
                        } else {
                            // The interval comes from the config package's TransactionConfig, not
                            // the constant class imported above; a scale of 1.5 gives a 1500 ms
                            // sleep.
                            float pollIntervalInSeconds = cn.meldario.biz.transaction.config.TransactionConfig.getScale();
                            try {
                                TimeUnit.MILLISECONDS.sleep((long) (pollIntervalInSeconds * 1000));
                            } catch (InterruptedException e) {
                                // An interrupt is only printed, and the retry still goes ahead.
                                e.printStackTrace();
                            }
                            return true;
                        }
                    }
                })
                .async(true)
                .callback(new HttpCallback() {
                    @Override
                    public void onResponse(@NonNull HttpRequest request, @NonNull HttpResponse response) {
                        super.onResponse(request, response);
                        LOG.info(LogModule.TRANSACTION, "通道返回 json: [%s]", response.getRawString());
                        ChannelUuidRequester.this.handleUuidResult(response, parameter);
                    }
                })
                .build();
        uuidRequest.execute();
    }

    /**
     * Runs once the HTTP layer stops retrying and sorts the outcome three ways: a failed or
     * nonzero-code response, a success without a uuid, or a success with one.
     */
    private void handleUuidResult(HttpResponse response, GetChannelUuidParameter parameter) {
        // On failure, an empty library message becomes a generic one and is wrapped in a
        // uuid-failure prefix. The callback then gets a null uuid and needSignature false.
        if (!response.isSuccess() || response.getCode() != 0) {
            // 获取UUID失败
            String errorMsg = response.getErrorMessage();
            if (StringUtils.isEmpty(errorMsg)) {
                errorMsg = "未知错误";
            }
            errorMsg = String.format("获取UUID失败 [%s]", errorMsg);
            LOG.warning(LogModule.TRANSACTION, "Get uuid fail, companyId: [%s], qrCode: [%s], channelType: [%s], errorMsg: [%s]",
                    parameter.getCompanyId(), parameter.getQrCode(), parameter.getChannelType(), errorMsg);
            ChannelUuidCallback callback = this.callback;
            if (callback != null) {
                callback.onGetChannelUuidCompleted(null, false, errorMsg);
            }
        } else {
            GetChannelUuidResponse response2 = parseUuidResponse(response);
            // The double negative means the uuid is missing or empty, so the same parameters are
            // polled again after the interval instead of being reported.
            if (response2 == null || !StringUtils.isNotEmpty(response2.getUuid())) {
                // 未返回UUID，需要继续轮询
                float pollIntervalInSeconds = cn.meldario.biz.transaction.config.TransactionConfig.getScale();
                LOG.warning(LogModule.TRANSACTION, "Get uuid fail, continue to poll after %s seconds, "
                                + "companyId: [%s], qrCode: [%s],  response.getRawString(): [%s]",
                        pollIntervalInSeconds, parameter.getCompanyId(), parameter.getQrCode(), response.getRawString());
                Message message = new Message();
                message.obj = parameter;
                // A fresh Message carries the parameter to handleMessage; a scale of 2 posts it
                // 2000 ms later.
                handler.sendMessageDelayed(message, (long) (pollIntervalInSeconds * 1000));
            } else {
                // 成功获取到UUID
                LOG.info(LogModule.TRANSACTION, "Get uuid success, companyId: [%s], qrCode: [%s], uuidResponse: [%s]",
                        parameter.getCompanyId(), parameter.getQrCode(), response.getRawString());
                ChannelUuidCallback callback = this.callback;
                if (callback != null) {
                    // Success passes the uuid, the server's signature flag and an empty error
                    // message.
                    callback.onGetChannelUuidCompleted(response2.getUuid(), response2.needSignature(), "");
                }
            }
        }
    }

    /**
     * Returns the object under the top-level data key, or null when the body is empty or has no
     * data object. Both the retry check and handleUuidResult use it.
     */
    private GetChannelUuidResponse parseUuidResponse(HttpResponse response) {
        if (StringUtils.isNotEmpty(response.getRawString())) {
            JSONObject parseObject = JSON.parseObject(response.getRawString());
            JSONObject data = parseObject.getJSONObject("data");
            if (data != null) {
                return JsonUtils.parseObject(data.toString(), GetChannelUuidResponse.class);
            }
        }
        return null;
    }

    /**
     * 关闭某一个交易通道
     *
     * @param uuid 交易通道Id
     */
    public void closeChannel(final String uuid) {
        // Closing is skipped silently when no user is logged in, since the request body carries
        // the current user id along with the uuid.
        String currentUserId = UserSession.getUserId();
        if (CharSequenceUtils.isEmpty(currentUserId)) {
            return;
        }
        LOG.info(LogModule.TRANSACTION, "Start close channel, uuid: [%s]", uuid);

        String paramJson = JsonUtils.toJson(new CloseChannelParameter(uuid, currentUserId));
        closeRequest = new HttpRequest.HttpRequestBuilder()
                .url(DomainManager.getApiUrl(TransactionConfig.CLOSE_TRADE_CHANNEL_PATH))
                .method(HttpMethod.HttpPost)
                .body(RequestBody.create(BodyFormat.JSON, paramJson))
                .tag("closeChannelApi")
                .async(true)
                .callback(new HttpCallback() {
                    @Override
                    public void onResponse(@NonNull HttpRequest request, @NonNull HttpResponse response) {
                        super.onResponse(request, response);
                        // The outcome is only logged; no callback is told, and the failure message
                        // is built for the log alone.
                        if (!response.isSuccess() || response.getCode() != 0) {
                            String errorMsg = response.getErrorMessage();
                            if (StringUtils.isEmpty(errorMsg)) {
                                errorMsg = "未知错误";
                            }
                            errorMsg = String.format("关闭交易通道失败 [%s]", errorMsg);
                            LOG.warning(LogModule.TRANSACTION, "Close channel failed, uuid: [%s], errorMsg: [%s]", uuid, errorMsg);
                        } else {
                            LOG.info(LogModule.TRANSACTION, "Close channel success, uuid: [%s]", uuid);
                        }
                    }
                })
                .build();
        closeRequest.execute();
    }
}
