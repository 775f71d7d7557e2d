/*
 * Runs one signing session for a transaction: obtain a channel uuid, optionally upload the user's
 * SM2 certificate, then poll /trade/getSignInfo and hand each returned item to a SignStrategy.
 * Strategies report back through the SignSession methods. The loop of fetch, sign, upload and
 * fetch again runs until the server reports no more data, an error occurs or the session is
 * cancelled. canContinue gates each network step, and acquireCallback lets the SignCallback be
 * invoked at most once. In manual mode, set by retry, fetched content goes to the callback instead
 * of being signed.
 */
package cn.meldario.biz.transaction.sign;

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
import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.text.CharSequenceUtils;
import cn.talrolor.lib.util.text.StringUtils;
import cn.talrolor.lib.util.utils.DomainManager;
import cn.talrolor.lib.util.utils.JsonUtils;
import cn.talrolor.lib.util.utils.UserSession;
import cn.meldario.biz.transaction.channel.ChannelUuidCallback;
import cn.meldario.biz.transaction.channel.ChannelUuidRequester;
import cn.meldario.biz.transaction.config.TransactionConfig;
import cn.meldario.biz.transaction.model.EnumSignType;
import cn.meldario.biz.transaction.model.GetSignInfoParameter;
import cn.meldario.biz.transaction.model.SignInfoResponse;
import cn.meldario.biz.transaction.model.UploadCertParameter;
import cn.meldario.lib.security.CertManager;
import cn.meldario.lib.security.core.SecurityResultHandlerAdapter;
import cn.meldario.lib.security.model.Cert;
import cn.meldario.lib.security.model.EnumAlgorithm;
import cn.meldario.lib.security.model.EnumExistStatus;
import cn.meldario.lib.security.model.SecurityUser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * SignFlow 执行一次签名
 */

public class SignFlow implements ChannelUuidCallback, SignSession {
    private final String transactionId;
    private final boolean needCertQuery;
    private final String caUserId;
    /**
     * Held weakly; once the callback has been collected, canContinue returns false and the flow
     * stops.
     */
    private final WeakReference<SignCallback> callbackRef;
    /**
     * Set by the first acquireCallback; later completions are only logged.
     */
    private boolean callbackDone = false;
    private HttpRequest uploadCertRequest;
    private HttpRequest signInfoRequest;
    /**
     * Created on the first successful getSigner call and reused for every later item.
     */
    private SignStrategy signer;
    private boolean showDialog;

    /**
     * Set from each channel result, even an empty one, and passed to the strategy as the uuid to
     * sign under.
     */
    private String channelUuid;
    private String pin;
    /**
     * When false, a successful certificate upload ends the session instead of fetching sign info.
     */
    private boolean channelReady;
    private final ChannelUuidRequester channel;

    // 判断是内部签名还是第三方签名
    private EnumSignType signType;
    //创建请求是否正在进行中标志。
    private boolean requestInProgress = false;

    // 当前签名流程是签名列表模式还是单个签名模式
    private boolean manualMode = false;

    // 签名接口轮询
    @SuppressLint("HandlerLeak")
    private Handler pollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The message carries the uuid to poll. The no-argument Handler posts back to the
            // looper of the thread that created this SignFlow, so the poll runs there.
            String uuid = (String) msg.obj;
            requestSignInfo(uuid);
        }
    };

    /**
     * 通道号请求是否结束
     */
    private boolean channelClosed = false;
    /**
     * Sent with each uuid request and passed back in onGetSignatureContentCompleted.
     */
    private final String businessType;

    public SignFlow(String transactionId, String businessType, boolean needCertQuery, String caUserId, SignCallback callback) {
        // The requester reports back through onGetChannelUuidCompleted on this object.
        channel = new ChannelUuidRequester(this);
        this.transactionId = transactionId;
        this.businessType = businessType;
        this.needCertQuery = needCertQuery;
        this.caUserId = caUserId;
        callbackRef = new WeakReference<>(callback);
    }

    /**
     * 单个签名模式
     */
    public void start(int signType, String pin, boolean showDialog) {
        // The channel result arrives in onGetChannelUuidCompleted; the converted sign type is kept
        // for retry and resume.
        this.signType = EnumSignType.fromValue(signType);
        this.pin = pin;
        this.showDialog = showDialog;
        //获取UUID
        channel.requestUuidByType(transactionId, businessType, 3, this.signType);
    }

    /**
     * 列表签名;
     */
    public void resumeWith(String channelUuid, String pin, boolean showDialog, SignInfoResponse signInfoResponse) {
        // Starts directly from a known uuid and sign info, skipping the channel request and the
        // certificate upload.
        this.channelUuid = channelUuid;
        this.pin = pin;
        this.showDialog = showDialog;
        startSign(signInfoResponse);
    }

    /**
     * 手动签名
     */
    public void retry() {
        // Manual mode routes all later results to onGetSignatureContentCompleted; it reuses the
        // signType set by start or by the last startSign.
        manualMode = true;
        channel.requestUuidByType(transactionId, businessType,3, signType);
    }

    /**
     * 是否继续。
     */
    @Override
    public boolean canContinue() {
        // Each request step checks this before sending, so a flow whose caller is gone, cancelled,
        // closed or already answered stops polling.
        SignCallback callback = callbackRef.get();
        if (callback == null) {
            LOG.warning(LogModule.TRANSACTION, "callback is null");
            return false;
        }

        if (callback.isCanceled() || channelClosed || callbackDone) {
            LOG.warning(LogModule.TRANSACTION, "User cancel or callback has been executed");
            return false;
        }

        return true;
    }

    private void finishSign(boolean success, String errorMsg) {
        // Manual mode reports through onGetSignatureContentCompleted with no sign info; otherwise
        // it reports through onSignatureCompleted.
        if (manualMode) {
            notifyContent(success, errorMsg, null);
        } else {
            onSignFinished(success, errorMsg);
        }
    }

    private void notifyContent(boolean success, String errorMsg, SignInfoResponse signInfoResponse) {
        SignCallback callback = acquireCallback(success, errorMsg);
        if (callback != null) {
            callback.onGetSignatureContentCompleted(success, errorMsg, businessType, channelUuid, signInfoResponse);
        }
    }

    @Override
    public void onSignContent(boolean success, SignInfoResponse signInfoResponse, String signatureValue, String errorMsg) {

    }

    /**
     * 单个签名方式完成
     */
    @Override
    public void onSignFinished(boolean success, String errorMsg) {
        // Also called directly by strategies. It shares the one-shot guard with notifyContent, so
        // only the first of the two ever reaches the callback.
        SignCallback callback = acquireCallback(success, errorMsg);
        if (callback != null) {
            callback.onSignatureCompleted(success, errorMsg);
        }
    }

    private SignCallback acquireCallback(boolean success, String errorMsg) {
        if (callbackDone) {
            LOG.warning(LogModule.TRANSACTION, "Repeated callback, success: [%s], errorMsg: [%s]", success, errorMsg);
            return null;
        }

        // The flag is set before the weak reference is read, so even if the callback has been
        // collected the result counts as delivered.
        callbackDone = true;

        return callbackRef.get();
    }

    // 取消流程
    public void cancel() {
        // Marks the flow closed before asking the requester to close the uuid, so in-flight
        // responses see canContinue false; without a uuid only the local flag is set.
        closeChannel();
        if (StringUtils.isNotEmpty(channelUuid)) {
            channel.closeChannel(channelUuid);
        }
    }

    // 标记通道已关闭
    public void closeChannel() {
        // Repeated calls only log.
        if (channelClosed) {
            LOG.warning(LogModule.TRANSACTION, "Channel has been closed, uuid: [%s]", channelUuid);
            return;
        }

        LOG.info(LogModule.TRANSACTION, "Close channel, uuid: [%s]", channelUuid);

        channelClosed = true;
    }

    /**
     * 通道号回调
     */
    @Override
    public void onGetChannelUuidCompleted(String uuid, boolean ready, String errorMsg) {
        // Stored for the certificate step, which uses it to decide whether to keep going after the
        // upload.
        this.channelReady = ready;
        onChannelUuid(uuid, errorMsg);
    }

    private void onChannelUuid(final String uuid, String errorMsg) {
        channelUuid = uuid;
        // An empty uuid ends the session with the requester's error message.
        if (StringUtils.isNotEmpty(uuid)) {
            //是否查询证书
            if (needCertQuery) {
                SecurityUser caUser = new SecurityUser(null);
                caUser.setCaUserId(caUserId);
                // Only SM2 certificates are queried, and the first one returned is uploaded.
                CertManager.getInstance().queryCerts(new EnumAlgorithm[]{EnumAlgorithm.SM2}, caUser, new SecurityResultHandlerAdapter() {
                    @Override
                    public void onQueryCertsComplete(EnumExistStatus exist, String errorMsg, List<Cert> lstCerts) {
                        super.onQueryCertsComplete(exist, errorMsg, lstCerts);
                        if (exist == EnumExistStatus.EXIST) {
                            Cert cert = lstCerts.get(0);
                            uploadCert(uuid, caUserId, cert);
                        } else {
                            finishSign(false, errorMsg);
                        }
                    }
                });
            } else {
                requestSignInfo(uuid);
            }
        } else {
            finishSign(false, errorMsg);
        }
    }

    /**
     * 上传签名证书
     */
    private void uploadCert(final String uuid, final String caUserId, Cert cert) {
        String uid = UserSession.getUserId();
        // Returns silently when the flow cannot continue or the user id is blank, so no callback
        // fires in that case.
        if (!canContinue() || CharSequenceUtils.isBlank(uid)) {
            return;
        }

        // Both the signing and the encryption public key of the certificate are uploaded.
        String sm2SignPubKey = cert.getSignPublicKey();
        String sm2EncryptPubKey = cert.getEncPublicKey();
        LOG.info(LogModule.TRANSACTION, "Start upload cert, uuid: [%s], caUserId: [%s], sm2SignPubKey: [%s], sm2EncryptPubKey: [%s]", uuid, caUserId, sm2SignPubKey, sm2EncryptPubKey);

        UploadCertParameter param = new UploadCertParameter(uid, uuid, caUserId, sm2SignPubKey, sm2EncryptPubKey);

        String json = JsonUtils.toJson(param);

        // 构建http请求
        uploadCertRequest = new HttpRequest.HttpRequestBuilder()
                .url(DomainManager.getApiUrl("/trade/uploadCert"))
                .method(HttpMethod.HttpPost)
                //add http body
                .body(RequestBody.create(BodyFormat.JSON, json))
                .apiName("uploadSignCertApi")
                //是否需要安全请求头部信息
                .safeHeader(true)
                //设置请求回调
                .callback(new HttpCallback() {
                    @Override
                    public void onResponse(@NonNull HttpRequest request, @NonNull HttpResponse response) {
                        super.onResponse(request, response);
                        // Success needs both a successful HTTP call and body code 0; no retry
                        // policy is set for this request.
                        if (response.isSuccess() && response.getCode() == 0) {
                            LOG.info(LogModule.TRANSACTION, "Upload cert success, uuid: [%s], caUserId: [%s]", uuid, caUserId);
                            if (channelReady) {
                                // 上传证书成功，去获取签名列表
                                requestSignInfo(uuid);
                            } else {
                                // When the channel was not ready, the certificate upload is the
                                // whole job and the session ends successfully with an empty
                                // message.
                                finishSign(true, "");
                            }
                        } else {
                            LOG.warning(LogModule.TRANSACTION, "Upload cert failed, uuid: [%s], caUserId: [%s]", uuid, caUserId);
                            String error = response.getErrorMsg();
                            if (StringUtils.isEmpty(error)) {
                                error = "未知错误";
                            }
                            // For example, an empty HTTP error becomes 上传证书失败 [未知错误].
                            error = String.format("上传证书失败 [%s]", error);
                            finishSign(false, error);
                        }
                    }
                })
                .build();

        uploadCertRequest.start();
    }

    /**
     * 获取签名列表
     */
    @Override
    public void requestSignInfo(final String uuid) {
        String uid = UserSession.getUserId();
        // Reached from the first fetch, the poll handler, CaSigner after an accepted upload and
        // WeChatSigner.resume; the guard below keeps these from overlapping.
        if (!canContinue()) {
            return;
        }

        // Only one getSignInfo request may be outstanding; duplicates are dropped, not queued.
        if (requestInProgress) {
            LOG.warning(LogModule.TRANSACTION, "Get signInfo, ignore request, uuid: [%s]", uuid);
            return;
        }
        requestInProgress = true;

        GetSignInfoParameter param = new GetSignInfoParameter(uid, uuid);
        String allJson = JsonUtils.toJson(param);

        LOG.info(LogModule.TRANSACTION, "Start get signInfo, uuid: [%s]", allJson);

        // 构建http请求
        signInfoRequest = new HttpRequest.HttpRequestBuilder()
                .url(DomainManager.getApiUrl("/trade/getSignInfo"))
                .method(HttpMethod.HttpPost)
                //add http body
                .body(RequestBody.create(BodyFormat.JSON, allJson))
                .apiName("getSignInfoApi")
                //是否需要安全请求头部信息
                .safeHeader(true)
                //设置请求回调
                .callback(new HttpCallback() {
                    @Override
                    public void onResponse(@NonNull HttpRequest request, @NonNull HttpResponse response) {
                        super.onResponse(request, response);
                        SignInfoResponse signInfoResponse = parseSignInfo(response);
                        handleSignInfo(response, uuid, signInfoResponse);
                        // Cleared only after handleSignInfo returns, so a requestSignInfo made
                        // synchronously during handling would be dropped; delayed polls run later
                        // and are accepted.
                        requestInProgress = false;
                    }
                })
                .build();

        signInfoRequest.start();
    }

    /**
     * Status 0 with valid data signs it, and status 0 with invalid data polls again after a delay.
     * Status 1 ends successfully when there is no data, signs valid data and fails on invalid
     * data. Any other status fails as 用户取消. A failed call, a non-zero code or an unparsable body
     * fails with the HTTP error.
     */
    private void handleSignInfo(HttpResponse response, String uuid, SignInfoResponse signInfoResponse) {
        // 请求成功
        if (response.isSuccess() && response.getCode() == 0 && signInfoResponse != null) {
            // status=0 继续请求签名信息
            if (signInfoResponse.getStatus() == 0) {
                // 需要判断返回的数据是否有效
                if (signInfoResponse.isSignDataValid()) {
                    LOG.info(LogModule.TRANSACTION, "Get signInfo success, uuid: [%s], signResponse: [%s]", uuid, response.getBody());
                    startSign(signInfoResponse);
                } else {
                    // 数据无效则延时后继续轮询
                    float scale = TransactionConfig.getScale();
                    LOG.warning(LogModule.TRANSACTION, "Get signInfo fail, continue to poll after %s seconds, uuid: [%s]", scale, uuid);
                    Message message = new Message();
                    message.obj = uuid;
                    // The scale is in seconds, so 1.5 gives a 1500 ms delay; the cast drops any
                    // fraction of a millisecond.
                    pollHandler.sendMessageDelayed(message, (long) (scale * 1000));
                }
            } else if (signInfoResponse.getStatus() == 1) {
                if (!signInfoResponse.hasSignData()) {
                    finishSign(true, "");
                } else if (signInfoResponse.isSignDataValid()) {
                    LOG.info(LogModule.TRANSACTION, "Get signInfo success, uuid: [%s], signResponse: [%s]", uuid, response.getBody());
                    startSign(signInfoResponse);
                } else {
                    reportSignInfoError(uuid, response, "数据不合法");
                }
            } else {
                reportSignInfoError(uuid, response, "用户取消");
            }
        } else {
            reportSignInfoError(uuid, response, null);
        }
    }

    private void reportSignInfoError(String uuid, HttpResponse response, String customError) {
        // 请求失败，终止长轮询
        String httpError = response.getErrorMsg();
        // A custom reason wins over the HTTP message, with 未知错误 when both are empty; for example,
        // a null customError and an empty HTTP error give 获取文件摘要失败 [未知错误].
        String error = StringUtils.isNotEmpty(customError) ? customError : httpError;
        if (StringUtils.isEmpty(error)) {
            error = "未知错误";
        }
        String errorMsg = String.format("获取文件摘要失败 [%s]", error);
        LOG.warning(LogModule.TRANSACTION, "Get signInfo fail, uuid: [%s], errorMsg: [%s]", uuid, errorMsg);
        finishSign(false, errorMsg);
    }

    /**
     * Returns null when the call failed, the body is empty or there is no data object; otherwise
     * the data object is converted to SignInfoResponse.
     */
    private SignInfoResponse parseSignInfo(HttpResponse response) {
        SignInfoResponse signInfoResponse = null;
        if (response.isSuccess() && StringUtils.isNotEmpty(response.getBody())) {
            JSONObject responseObject = JSON.parseObject(response.getBody());
            if (responseObject != null) {
                JSONObject dataObject = responseObject.getJSONObject("data");
                if (dataObject != null) {
                    signInfoResponse = JsonUtils.parseObject(dataObject.toString(), SignInfoResponse.class);
                }
            }
        }
        return signInfoResponse;
    }

    private void startSign(SignInfoResponse signInfoResponse) {
        if (!canContinue()) {
            return;
        }

        // Manual mode hands the sign info to the caller instead of signing it.
        if (manualMode) {
            notifyContent(true, "", signInfoResponse);
        } else {
            // signType is refreshed from each item so resume can use it, but getSigner keeps the
            // strategy built for the first item.
            signType = signInfoResponse.getSignType();
            SignStrategy signer = getSigner(signInfoResponse.getSignType());
            if (signer != null) {
                // Mode "0" makes CaSigner upload the signature itself.
                signer.sign(pin, channelUuid, signInfoResponse, "0");
            }
        }
    }

    public void resume() {
        // Nothing happens until a sign type is known. For WeChatSigner this polls again after a
        // hand-off; CaSigner's resume does nothing.
        if (signType != null) {
            SignStrategy signer = getSigner(signType);
            if (signer != null) {
                signer.resume();
            }
        }
    }

    private SignStrategy getSigner(EnumSignType signType) {
        // The factory returns null for types other than CA and PUHUA. That case finishes the
        // session with an error naming the type, and because signer stays null the factory is
        // asked again on the next call.
        if (signer == null) {
            signer = SignStrategyFactory.create(signType, showDialog, this);
        }

        if (signer == null) {
            String errorMsg = String.format("签名失败 [不支持的签名类型 %s]", signType);
            LOG.warning(LogModule.TRANSACTION, "Sign failed, unsupported signature type, uuid: [%s], signType: [%s]", channelUuid, signType);
            finishSign(false, errorMsg);
        }

        return signer;
    }
}
