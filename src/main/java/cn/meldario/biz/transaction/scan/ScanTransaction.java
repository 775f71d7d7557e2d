/*
 * Drives one QR-code scan session against the /v2/scan API. It polls the server for the scanned
 * code's business state, then signs or SM2-encrypts a file digest, or resolves CA user ids and
 * decrypts a list of encrypted digests, and pushes the result back. queryCerts is a second entry:
 * it fetches the user's certificates, asks for bid data to decrypt, and then joins the same
 * decryption path. Each step is an asynchronous HTTP or security-library callback that starts the
 * next one, and all of them share the mutable parameter, the cancelled flag and the decryption
 * batch state; delayed re-polls go through a Handler. Results are reported through
 * notifyCompleted, which reaches the caller's BusinessCallback only while its weak reference is
 * still set.
 */
package cn.meldario.biz.transaction.scan;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;

import cn.talrolor.lib.network.request.core.HttpCallback;
import cn.talrolor.lib.network.request.base.HttpRequest;
import cn.talrolor.lib.network.request.model.BodyFormat;
import cn.talrolor.lib.network.request.model.HttpMethod;
import cn.talrolor.lib.network.request.model.HttpResponse;
import cn.talrolor.lib.network.request.model.RequestBody;
import cn.talrolor.lib.network.request.model.RetryCondition;
import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.sign.SignatureUtils;
import cn.talrolor.lib.util.text.StringUtils;
import cn.talrolor.lib.util.utils.DomainManager;
import cn.talrolor.lib.util.utils.JsonUtils;
import cn.talrolor.lib.util.utils.UserSession;
import cn.meldario.biz.transaction.config.TransactionConfig;
import cn.meldario.biz.transaction.decrypt.DecryptCallback;
import cn.meldario.biz.transaction.decrypt.DecryptManager;
import cn.meldario.biz.transaction.model.BSSignInfo;
import cn.meldario.biz.transaction.model.BidDecryptInfoBean;
import cn.meldario.biz.transaction.model.BusinessInfoParameter;
import cn.meldario.biz.transaction.model.CertsBean;
import cn.meldario.biz.transaction.model.DecryptInfo;
import cn.meldario.biz.transaction.model.EncryptInfo;
import cn.meldario.biz.transaction.model.PushBidEncryptInfo;
import cn.meldario.biz.transaction.model.PushResultBean;
import cn.meldario.biz.transaction.model.SignInfoResponse;
import cn.meldario.biz.transaction.sign.CaSigner;
import cn.meldario.biz.transaction.sign.SignSession;
import cn.meldario.lib.security.CertManager;
import cn.meldario.lib.security.core.SecurityResultHandlerAdapter;
import cn.meldario.lib.security.model.EnumAlgorithm;
import cn.meldario.lib.security.model.SecurityUser;
import cn.meldario.lib.security.model.SignBusinessInfoBean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Implements BusinessCallback itself, so a result from any branch funnels through
 * onBusinessCompleted to the weakly held caller. One instance carries one scan session and is
 * reused across restart calls.
 */
public class ScanTransaction implements BusinessCallback {

    /**
     * Holds the most recently built request of the close, bid info, poll and CA user id flows.
     * queryCerts, pushBidDecryptInfo and pushResult do not store theirs here, and concurrent
     * getCaUserId calls each overwrite it, so it holds only the latest one.
     */
    private HttpRequest request;
    /**
     * Weak so the transaction does not keep the caller alive; once the caller has been collected,
     * results are dropped in onBusinessCompleted.
     */
    private final WeakReference<BusinessCallback> callbackRef;
    /**
     * Only closeChannel reads this; the other requests take the QR code from the parameter object.
     */
    String qrCode;
    /**
     * Shared request context. restart, startDecrypt and fetchCaUserId replace it, and closeChannel
     * and decryptCallback read it when building their payloads, so it must hold the context of the
     * decryption in progress.
     */
    BusinessInfoParameter parameter;
    /**
     * Set by closeChannel and cleared by restart; checked at the start of each poll and in the
     * poll response, and reported to DecryptManager through decryptCallback.isCanceled.
     */
    boolean cancelled = false;


    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object, so
     * delayed re-polls run on that thread, and construction on a thread without a Looper throws.
     */
    @SuppressLint("HandlerLeak")
    private Handler pollHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each delayed message carries the parameter as msg.obj. closeChannel leaves queued
            // messages in place, but pollBusinessInfo returns at once when cancelled is set, so a
            // late message sends nothing.
            BusinessInfoParameter parameter = (BusinessInfoParameter) msg.obj;
            pollBusinessInfo(parameter);
        }
    };

    /**
     * Counts re-polls caused by busiStatus 1; restart resets it to zero.
     */
    Integer pollCount = 0;
    /**
     * Number of getCaUserId lookups that returned data for the current decryption batch; it is
     * compared with the batch size to know when every entry is ready.
     */
    int processedCount = 0;
    /**
     * Entries completed with caId and caUserId, appended in the order their responses arrive
     * rather than the order of the server array.
     */
    List<EncryptInfo> encryptInfos = new ArrayList<>();
    /**
     * Collects per-entry decryption error messages from qr results, joined by two spaces; only the
     * constructor and closeChannel clear it.
     */
    String errorMessages = "";


    public ScanTransaction(String qrCode, BusinessInfoParameter parameter, BusinessCallback callback) {
        this.errorMessages = "";
        this.qrCode = qrCode;
        this.parameter = parameter;
        this.callbackRef = new WeakReference<>(callback);
    }


    /**
     * Stops the session and asks the server to close the channel. It does nothing if no parameter
     * was supplied, and the reply is only logged, so the caller gets no completion from this call.
     */
    public void closeChannel() {
        if (parameter == null) {
            return;
        }
        this.errorMessages = "";
        // Setting cancelled before the request makes queued re-polls, in-flight poll responses and
        // DecryptManager stop reacting.
        this.cancelled = true;
        Map<String, Object> bodyMap = new HashMap<>();
        bodyMap.put("appId", parameter.getAppId());
        bodyMap.put("qrCode", this.qrCode);
        bodyMap.put("channelId", parameter.getChannelId());
        // subjectId comes from the current login session, not from the parameter.
        bodyMap.put("subjectId", UserSession.getUserId());
        String bodyJson = JsonUtils.toJson(bodyMap);
        LOG.info(LogModule.TRANSACTION, "关闭通道参数: [%s]", bodyJson);
        // The exact JSON sent as the body is parsed back into a map, so the sign header is
        // computed over the same fields and values the server receives. The same pattern comes
        // before every signed request in this class.
        Map<String, Object> map = (Map<String, Object>) JSON.parse(bodyJson);
        String sign = SignatureUtils.createSign(map);
        // Debug log of the sign and of checkSign's result; the request is built from sign alone.
        Log.d("请求头加密sign=>:",  sign  + ":" + SignatureUtils.checkSign(map, "", sign));
        request = new HttpRequest.HttpRequestBuilder()
                .header("sign",  sign)
                .url(DomainManager.getApiUrl("/v2/scan/closeChannel"))
                .method(HttpMethod.HttpPost)
                .body(RequestBody.create(BodyFormat.JSON, bodyJson))
                .tag("closeChannel")
                .setSilent(true)
                .callback(new HttpCallback() {
                    @Override
                    public void onResponse(@NonNull HttpRequest call, @NonNull HttpResponse response) {
                        super.onResponse(call, response);
                        LOG.info(LogModule.TRANSACTION, "关闭通道返回: [%s]", response.getBody() + "");
                    }
                })
                .build();
        request.execute();
    }

    @Override
    public void onBusinessCompleted(boolean success, String errorMsg) {
        // A cleared reference drops the result without error.
        BusinessCallback callback = callbackRef.get();
        if (callback != null) {
            callback.onBusinessCompleted(success, errorMsg);
        }
    }


    // 获取证书列表
    public void queryCerts(BusinessInfoParameter parameter) {
        // Entry point for bid decryption. It fetches the user's certificates with an unsigned GET,
        // and a non-empty list feeds requestBidDecryptInfo. An empty list, a failed body or an
        // HTTP error each end the session with a message naming the cause or a fixed default.
        String url = DomainManager.getApiUrl("/ca/getCerts");
        LOG.info(LogModule.TRANSACTION, "一码解密获取用户证书列表接口: [%s]", url);
        new HttpRequest.HttpRequestBuilder()
                .url(url)
                .method(HttpMethod.HttpGet)
                .tag("getCerts")
                .setSilent(true)
                .callback(new HttpCallback() {
                    @Override
                    public void onResponse(@NonNull HttpRequest call, @NonNull HttpResponse response) {
                        super.onResponse(call, response);
                        LOG.info(LogModule.TRANSACTION, "一码解密获取用户证书列表接口返回: [%s]", response.getBody() + "");
                        if (response.isSuccessful()) {
                            // A null parse result and success false share one failure branch; the
                            // server message is used when present, otherwise a fixed default.
                            CertsBean certsBean = JsonUtils.parseObject(response.getBody(), CertsBean.class);
                            if (certsBean != null && certsBean.isSuccess()) {
                                if (certsBean.getData() != null && certsBean.getData().size() > 0) {
                                    // The parameter passed in, not the field, travels on into the
                                    // bid decryption request.
                                    requestBidDecryptInfo(parameter, certsBean.getData());
                                } else {
                                    String message = String.format("获取用户证书列表失败 [%s]", "证书列表为空");
                                    notifyCompleted(false, message);
                                }
                            } else {
                                String errorMessage = certsBean != null ? certsBean.getMessage() : null;
                                if (StringUtils.isEmpty(errorMessage)) {
                                    errorMessage = "接口错误";
                                }
                                String message = String.format("获取用户证书列表失败 [%s]", errorMessage);
                                notifyCompleted(false, message);
                            }
                        } else {
                            String errorMessage = response.getErrorMessage();
                            if (StringUtils.isEmpty(errorMessage)) {
                                errorMessage = "未知错误";
                            }
                            String message = String.format("获取用户证书列表失败 [%s]", errorMessage);
                            notifyCompleted(false, message);
                        }
                    }


                })
                .build().execute();
    }


    // 一码解密获取投标待解密信息
    private void requestBidDecryptInfo(BusinessInfoParameter parameter, List<CertsBean.CertBean> data) {
        // Builds the bid request from the parameter's app, channel, QR code and subject, plus one
        // entry per certificate; each certificate's cert and pubKey are sent under encryptedCert
        // and encryptedCertPublickey.
        BidDecryptInfoBean bodyBean = new BidDecryptInfoBean();
        bodyBean.setAppId(parameter.getAppId());
        bodyBean.setChannelId(parameter.getChannelId());
        bodyBean.setQrCode(parameter.getQrCode());
        bodyBean.setSubjectId(parameter.getSubjectId());
        List<BidDecryptInfoBean.EncryptCertListBean> listBeans = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            CertsBean.CertBean certBean =  data.get(i);
            BidDecryptInfoBean.EncryptCertListBean encryptCertListBean = new BidDecryptInfoBean.EncryptCertListBean();
            encryptCertListBean.setCertNo(certBean.getCertNo());
            encryptCertListBean.setSubjectName(certBean.getSubjectName());
            encryptCertListBean.setSubjectNumber(certBean.getSubjectNumber());
            encryptCertListBean.setEncryptedCert(certBean.getCert());
            encryptCertListBean.setEncryptedCertPublickey(certBean.getPubKey());
            listBeans.add(encryptCertListBean);
        }
        bodyBean.setEncryptCertList(listBeans);
        String bodyJson = JsonUtils.toJson(bodyBean);
        LOG.info(LogModule.TRANSACTION, "一码解密获取待解密信息参数: [%s]", bodyJson);
        Map<String, Object> map = (Map<String, Object>) JSON.parse(bodyJson);
        String sign = SignatureUtils.createSign(map);
        Log.d("请求头加密sign=>:",  sign  + ":" + SignatureUtils.checkSign(map, "", sign));
        // Signed POST whose response supplies the bid identity and the list of encrypted entries.
        request = new HttpRequest.HttpRequestBuilder()
                .url(DomainManager.getApiUrl("/v2/scan/getBidDecryptInfo"))
                .method(HttpMethod.HttpPost)
                .body(RequestBody.create(BodyFormat.JSON, bodyJson))
                .tag("getBidDecryptInfo")
                .header("sign",  sign)
                .setSilent(true)
                .callback(new HttpCallback() {
                    @Override
                    public void onResponse(@NonNull HttpRequest call, @NonNull HttpResponse response) {
                        super.onResponse(call, response);
                        LOG.info(LogModule.TRANSACTION, "一码解密获取待解密信息返回: [%s]", response.getBody() + "");
                        // The try block catches parse and null-data failures, such as a body that
                        // is not JSON or success true without data, and reports them as a
                        // decryption-info failure using the transport error message or a default.
                        try {
                            if (response.isSuccessful()) {
                                JSONObject jsonObject = JSON.parseObject(response.getBody());
                                if (jsonObject.getBooleanValue("success")) {
                                    jsonObject = jsonObject.getJSONObject("data");
                                    JSONArray jsonArray = jsonObject.getJSONArray("encryptInfoList");
                                    String bidId = jsonObject.getString("bidId");
                                    String subjectName = jsonObject.getString("subjectName");
                                    String subjectNumber = jsonObject.getString("subjectNumber");
                                    // Stored on the parameter because decryptCallback later reads
                                    // bidId, subjectName and subjectNumber from the shared
                                    // parameter field when it pushes bid results.
                                    parameter.setBidId(bidId);
                                    parameter.setSubjectName(subjectName);
                                    parameter.setSubjectNumber(subjectNumber);
                                    // The bid type makes startDecrypt read fileDigest,
                                    // encryptedCert and encryptedCertPublickey from each entry,
                                    // and makes decryptCallback push through pushBidDecryptInfo.
                                    startDecrypt("bid", jsonArray, parameter);
                                } else {
                                    String errorMessage = jsonObject.getString("message");
                                    if (StringUtils.isEmpty(errorMessage)) {
                                        errorMessage = "接口错误";
                                    }
                                    String message = String.format("获取解密信息失败 [%s]", errorMessage);
                                    notifyCompleted(false, message);
                                }
                            } else {
                                String errorMessage = response.getErrorMessage();
                                if (StringUtils.isEmpty(errorMessage)) {
                                    errorMessage = "接口返回数据错误";
                                }
                                String message = String.format("获取解密信息失败 [%s]", errorMessage);
                                notifyCompleted(false, message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            String errorMessage = response.getErrorMessage();
                            if (StringUtils.isEmpty(errorMessage)) {
                                errorMessage = "未知错误";
                            }
                            String message = String.format("获取解密信息失败 [%s]", errorMessage);
                            notifyCompleted(false, message);
                        }

                    }
                })
                .build();
        request.execute();
    }

    /**
     * Resumes polling with a new or refreshed parameter. It replaces the shared parameter, zeroes
     * pollCount and clears cancelled before the first poll, so a session closed by closeChannel
     * can be polled again.
     */
    public void restart(BusinessInfoParameter parameter) {
        this.parameter = parameter;
        this.pollCount = 0;
        this.cancelled = false;
        pollBusinessInfo(this.parameter);
    }


    private void notifyCompleted(boolean success, String message) {
        // Results reach the caller only through onBusinessCompleted and its weak reference.
        onBusinessCompleted(success, message);
    }


    /**
     * Asks the server for the scan's current business state and hands the data to
     * handlePollResult. It is called by restart, by the Handler for delayed re-polls, and by
     * pushResult when pollStatus 0 resumes polling.
     */
    private void pollBusinessInfo(BusinessInfoParameter parameter) {
        if (this.cancelled) {
            return;
        }
        // Refreshes subjectId from the login session on every poll, changing the shared parameter
        // before it is serialized and signed.
        parameter.setSubjectId(UserSession.getUserId());
        String bodyJson = JsonUtils.toJson(parameter);
        LOG.info(LogModule.TRANSACTION, "获取业务状态参数, qrCode: [%s]", parameter.getQrCode());
        Map<String, Object> map = (Map<String, Object>) JSON.parse(bodyJson);
        String sign = SignatureUtils.createSign(map);
        Log.d("请求头加密sign=>:",  sign  + ":" + SignatureUtils.checkSign(map, "", sign));
        request = new HttpRequest.HttpRequestBuilder()
                .url(DomainManager.getApiUrl("/v2/scan/getBusinessInfo"))
                .method(HttpMethod.HttpPost)
                .header("sign",  sign)
                .body(RequestBody.create(BodyFormat.JSON, bodyJson))
                .tag("getBusinessInfo")
                .setSilent(true)
                .retryCount(5)
                .retryOn(new RetryCondition() {
                    @Override
                    public boolean shouldRetry(HttpResponse response) {
                        Log.d("获取业务状态重试返回数据", response.getBody() + "");
                        // Any body that is not JSON with code 0 and success true, including an
                        // empty body, leads to a retry.
                        JSONObject jsonObject = JSON.parseObject(response.getBody());
                        if (jsonObject != null) {
                            boolean success = jsonObject.getBooleanValue("success");
                            Integer code = jsonObject.getInteger("code");
                            if (code != null && code == 0 && success) {
                                return false;
                            }
                        }
                        // Waits scale seconds before the retry; for example, a scale of 1.5 sleeps
                        // 1500 ms. The sleep blocks whichever thread evaluates this condition.
                        float scale = TransactionConfig.getScale();
                        try {
                            TimeUnit.MILLISECONDS.sleep((long) (scale * 1000));
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                })
                .callback(new HttpCallback() {
                    @Override
                    public void onResponse(@NonNull HttpRequest call, @NonNull HttpResponse response) {
                        super.onResponse(call, response);
                        // Drops responses that arrive after closeChannel, so a closed session
                        // reports nothing further.
                        if (cancelled) {
                            return;
                        }
                        LOG.info(LogModule.TRANSACTION, "获取业务状态返回: [%s]", response.getBody() + "");
                        if (response.isSuccessful()) {
                            JSONObject jsonObject = JSON.parseObject(response.getBody());
                            JSONObject object = jsonObject.getJSONObject("data");
                            // Missing data ends the session with the server message or a default.
                            if (object == null || parameter == null) {
                                String errorMessage = jsonObject.getString("message");
                                if (StringUtils.isEmpty(errorMessage)) {
                                    errorMessage = "接口错误";
                                }
                                String message = String.format("获取业务状态失败 [%s]", errorMessage);
                                notifyCompleted(false, message);
                                return;
                            }
                            // The outer JSON is passed along because the pollStatus 1 branch needs
                            // its success and message fields.
                            handlePollResult(jsonObject, object, parameter);
                        } else {
                            String errorMessage = response.getErrorMessage();
                            if (StringUtils.isEmpty(errorMessage)) {
                                errorMessage = "未知错误";
                            }
                            String message = String.format("获取业务状态失败 [%s]", errorMessage);
                            notifyCompleted(false, message);
                        }
                    }
                })
                .build();
        request.execute();
    }


    /**
     * Picks the next step from the polled data. The checks run in a fixed order and the first
     * match wins: a nonzero channelStatus finishes the session, busiStatus 1 re-polls, qrCodeType
     * 5 decrypts, and pollStatus 0 or 1 signs or encrypts the file digest; anything else fails.
     * For example, channelStatus 0 with busiStatus 1 re-polls even when pollStatus is already set.
     */
    private void handlePollResult(JSONObject resultObject, JSONObject payload, BusinessInfoParameter parameter) {
        Integer ercodeType = payload.getInteger("qrCodeType");
        Integer pollStatus = payload.getInteger("pollStatus");
        Integer busiStatus = payload.getInteger("busiStatus");
        Integer channelStatus = payload.getInteger("channelStatus");
        // 通道状态  1. 成功
        if (channelStatus != null && channelStatus != 0) {
            boolean isSuccess = false;
            String errMsg = "成功";
            if (channelStatus == 1) {
                isSuccess = true;
            } else {
                // 扫码方式(2:签章,3:签名,4:加密，5:解密)
                int qrCodeType = Integer.parseInt(parameter.getQrCodeType());
                if (qrCodeType == 2) {
                    errMsg = "签章失败";
                } else if (qrCodeType == 3) {
                    errMsg = "签名失败";
                } else if (qrCodeType == 4) {
                    errMsg = "加密失败";
                } else if (qrCodeType == 5) {
                    errMsg = "解密失败";
                } else {
                    errMsg = "操作失败";
                }
            }
            Log.d("获取状态返回前端原因",   errMsg  + "");
            // A successful channel end still passes the fixed success text as its message.
            notifyCompleted(isSuccess, errMsg);
        } else if (busiStatus != null && busiStatus == 1) {
            // 轮训次数+1
            this.pollCount = this.pollCount + 1;
            // The busy delay is twice the scale; for example, scale 1.5 gives 3000 ms, after which
            // pollHandler re-enters pollBusinessInfo with the same parameter.
            float scale = TransactionConfig.getScale();
            LOG.warning(LogModule.TRANSACTION, "Get signInfo fail, continue to poll after %s seconds, qrCode: [%s]", scale, parameter.getQrCode());
            Message message = new Message();
            message.obj = parameter;
            pollHandler.sendMessageDelayed(message, (long) (scale * 2000));
        } else if (ercodeType != null && ercodeType == 5) {
            JSONArray jsonArray = payload.getJSONArray("encryptList");
            // Until encryptList is non-empty, polling repeats after 1.5 times the scale, for
            // example 1500 ms at scale 1.0.
            if (jsonArray != null && jsonArray.size() > 0) {
                // pollStatus is saved on the parameter because decryptCallback passes it to
                // pushResult, where 0 resumes polling after the push.
                parameter.setPollStatus(pollStatus);
                startDecrypt("qr", jsonArray, parameter);
            } else {
                float scale = TransactionConfig.getScale();
                LOG.warning(LogModule.TRANSACTION, "Get signInfo fail, continue to poll after %s seconds, qrCode: [%s]", scale, parameter.getQrCode());
                Message message = new Message();
                message.obj = parameter;
                pollHandler.sendMessageDelayed(message, (long) (scale * 1500));
            }
        } else if (pollStatus != null && pollStatus == 0) {
            // The payload is read again as a bean to get fileDigest and the signing fields; the
            // bean's pollStatus is later given to pushResult, where 0 resumes polling.
            SignBusinessInfoBean signBusinessInfoBean = JsonUtils.parseObject(payload.toString(), SignBusinessInfoBean.class);
            if (StringUtils.isNotEmpty(signBusinessInfoBean.getFileDigest())) {
                // Only qrCodeType 4 takes the encryption path; every other type, absent included,
                // is signed.
                if (ercodeType != null && ercodeType == 4) {
                    // 加密
                    encryptFileDigest(signBusinessInfoBean, parameter);
                } else {
                    signFileDigest(signBusinessInfoBean, parameter);

                }
            } else {
                // With no digest yet under pollStatus 0, the session waits 1.5 times the scale and
                // polls again.
                float scale = TransactionConfig.getScale();
                LOG.warning(LogModule.TRANSACTION, "Get signInfo fail, continue to poll after %s seconds, qrCode: [%s]", scale, parameter.getQrCode());
                Message message = new Message();
                message.obj = parameter;
                pollHandler.sendMessageDelayed(message, (long) (scale * 1500));
            }
        } else if (pollStatus != null && pollStatus == 1) {
            SignBusinessInfoBean signBusinessInfoBean = JsonUtils.parseObject(payload.toString(), SignBusinessInfoBean.class);
            if (StringUtils.isNotEmpty(signBusinessInfoBean.getFileDigest())) {
                if (ercodeType != null && ercodeType == 4) {
                    // 加密
                    encryptFileDigest(signBusinessInfoBean, parameter);
                } else {
                    signFileDigest(signBusinessInfoBean, parameter);
                }
            } else {
                // The server's own message is preferred when the outer response reports success
                // false; otherwise a fixed text explains the empty data.
                if (!resultObject.getBooleanValue("success")) {
                    String errorMsg = "获取文件摘要信息失败[" + resultObject.getString("message") + "]";
                    notifyCompleted(false, errorMsg);
                    return;
                }
                String errorMsg = "获取文件摘要信息失败[pollStatus状态为1，并且没有数据]";
                notifyCompleted(false, errorMsg);
            }
        } else {
            // Reached when channelStatus, busiStatus and qrCodeType did not decide and pollStatus
            // is neither 0 nor 1, absent included.
            String errorMsg = "获取文件摘要信息失败[pollStatus状态缺失]";
            notifyCompleted(false, errorMsg);
        }
    }

    /**
     * Encrypts the file digest with SM2 through CertManager, using the PIN and CA user id from the
     * parameter, and pushes the ciphertext as an encrypt request with the parameter's encryption
     * certificate and public key. A failed encryption ends the session with the library's message
     * and pushes nothing.
     */
    private void encryptFileDigest(SignBusinessInfoBean signBusinessInfo, BusinessInfoParameter parameter) {
        SecurityUser user = new SecurityUser(null);
        user.setPin(parameter.getPin());
        user.setCaUserId(parameter.getCaUserId());
        CertManager.getInstance()
                .encData(EnumAlgorithm.SM2, user, signBusinessInfo.getFileDigest(), new SecurityResultHandlerAdapter() {
                    @Override
                    public void onEncDataComplete(boolean isSuccess, String errMsg, String entryDigest) {
                        super.onEncDataComplete(isSuccess, errMsg, entryDigest);
                        if (isSuccess) {
                            PushResultBean pushResultBean = new PushResultBean();
                            PushResultBean.PushEncryptInfoRequestBean encryptInfoRequestBean = new PushResultBean.PushEncryptInfoRequestBean();
                            encryptInfoRequestBean.setEncryptFileDigest(entryDigest);
                            encryptInfoRequestBean.setFileDigest(signBusinessInfo.getFileDigest());
                            encryptInfoRequestBean.setAppId(parameter.getAppId());
                            encryptInfoRequestBean.setChannelId(parameter.getChannelId());
                            // errMsg + "" turns a null message into the text null instead of a
                            // JSON null.
                            encryptInfoRequestBean.setErrorMsg(errMsg + "");
                            encryptInfoRequestBean.setSubjectId(parameter.getSubjectId());
                            encryptInfoRequestBean.setEncryptCert(parameter.getEncryptCert());
                            encryptInfoRequestBean.setEncryptPubKey(parameter.getEncryptPubKey());
                            // Exactly one of the three request parts is set; the other two are
                            // explicitly null.
                            pushResultBean.setPushSignRequest(null);
                            pushResultBean.setPushEncryptInfoRequest(encryptInfoRequestBean);
                            pushResultBean.setPushDecryptInfoRequest(null);

                            // Because the poll status comes from the bean, 0 resumes polling after
                            // a successful push and any other value completes the session.
                            pushResult(pushResultBean, signBusinessInfo.getPollStatus(), parameter, true);
                        } else {
                            notifyCompleted(false, "" + errMsg);
                        }
                    }
                });
    }


    /**
     * Signs the file digest through CaSigner and pushes the result. The session callbacks turn the
     * signer's output into a push request; requestSignInfo does nothing, because the sign info is
     * built locally below and passed straight to sign.
     */
    private void signFileDigest(SignBusinessInfoBean signBusinessInfo, BusinessInfoParameter parameter) {
        CaSigner signer = new CaSigner(new SignSession() {

            @Override
            public void requestSignInfo(String uuid) {
            }

            @Override
            public void onSignContent(boolean isSuccess, SignInfoResponse signInfoResponse, String signature, String errMsg) {
                PushResultBean pushResultBean = new PushResultBean();
                PushResultBean.PushSignRequestBean pushSignRequestBean = new PushResultBean.PushSignRequestBean();
                PushResultBean.PushEncryptInfoRequestBean encryptInfoRequestBean = new PushResultBean.PushEncryptInfoRequestBean();
                // 加密方式代表加密
                if (signBusinessInfo.getQrCodeType() != null && signBusinessInfo.getQrCodeType() == 4) {
                    // With qrCodeType 4 the signer's output is sent as the encrypted digest,
                    // paired with the parameter's signing certificate and public key.
                    encryptInfoRequestBean.setEncryptFileDigest(signature);
                    encryptInfoRequestBean.setFileDigest(signInfoResponse.getFileDigest());
                    encryptInfoRequestBean.setAppId(parameter.getAppId());
                    encryptInfoRequestBean.setChannelId(parameter.getChannelId());
                    encryptInfoRequestBean.setErrorMsg(errMsg + "");
                    encryptInfoRequestBean.setSubjectId(parameter.getSubjectId());
                    encryptInfoRequestBean.setEncryptCert(parameter.getSignCert());
                    encryptInfoRequestBean.setEncryptPubKey(parameter.getSignPubKey());

                    pushResultBean.setPushSignRequest(null);
                    pushResultBean.setPushEncryptInfoRequest(encryptInfoRequestBean);
                } else {
                    // Any other type sends it as a signature with the same signing certificate and
                    // public key.
                    pushSignRequestBean.setSignFileDigest(signature);
                    pushSignRequestBean.setFileDigest(signInfoResponse.getFileDigest());
                    pushSignRequestBean.setAppId(parameter.getAppId());
                    pushSignRequestBean.setChannelId(parameter.getChannelId());
                    pushSignRequestBean.setErrorMsg(errMsg + "");
                    pushSignRequestBean.setSubjectId(parameter.getSubjectId());
                    pushSignRequestBean.setSignCert(parameter.getSignCert());
                    pushSignRequestBean.setSignPubKey(parameter.getSignPubKey());

                    pushResultBean.setPushSignRequest(pushSignRequestBean);
                    pushResultBean.setPushEncryptInfoRequest(null);
                }
                pushResultBean.setPushDecryptInfoRequest(null);

                // On success the push response decides what follows. On failure the push is sent
                // without a callback and the failure is reported here, once.
                if (isSuccess) {
                    pushResult(pushResultBean, signBusinessInfo.getPollStatus(), parameter, true);
                } else {
                    pushResult(pushResultBean, signBusinessInfo.getPollStatus(), parameter, false);
                    notifyCompleted(false, "" + errMsg);
                }
            }

            // Always lets the signer proceed.
            @Override
            public boolean canContinue() {
                return true;
            }

            // Forwards the signer's final outcome unchanged.
            @Override
            public void onSignFinished(boolean isSuccess, String errorMsg) {
                notifyCompleted(isSuccess, errorMsg);
            }
        }, true);

        // Describes the single digest to sign: status from the polled pollStatus, signType 1 and
        // the digest itself.
        SignInfoResponse signInfoResponse = new SignInfoResponse();
        signInfoResponse.setStatus(signBusinessInfo.getPollStatus());
        signInfoResponse.setSignType(1);
        signInfoResponse.setFileDigest(signBusinessInfo.getFileDigest());
        // The signing identity takes caId and caUserId from the parameter, algorithm 1, and the
        // public key from the polled data rather than from the parameter.
        BSSignInfo bsSignInfo = new BSSignInfo();
        bsSignInfo.setCaId(parameter.getCaId());
        bsSignInfo.setAlgorithm(1);
        bsSignInfo.setCaUserId(parameter.getCaUserId());
        bsSignInfo.setPubKey(signBusinessInfo.getSignPubKey());

        signInfoResponse.setBsSignInfo(bsSignInfo);
        // 签名拼装信息
        LOG.info("签名拼装信息",  JsonUtils.toJson(signInfoResponse));
        // Results arrive through the SignSession above, not through a return value.
        signer.sign(parameter.getPin(), parameter.getChannelId(), signInfoResponse, "1");
    }


    /**
     * Resets the decryption batch, turns each server entry into an EncryptInfo and starts
     * resolving its CA user id. decryptType picks the JSON keys: qr entries use encryptPubKey,
     * encryptCert and encryptFileDigest, while bid entries override them with
     * encryptedCertPublickey, encryptedCert and fileDigest; certNo is read the same way for both.
     */
    private void startDecrypt(String decryptType, JSONArray jsonArray, BusinessInfoParameter businessParameter) {
        businessParameter.setDecryptType(decryptType);
        // decryptCallback reads the decrypt type and push fields from this shared field, so it
        // must point at this batch's parameter.
        this.parameter = businessParameter;
        // Clearing the list and the counter before any lookup goes out stops results of an earlier
        // batch from counting toward this one.
        encryptInfos.clear();
        processedCount = 0;
        for (int i = 0; i < jsonArray.size(); i++) {
            EncryptInfo encryptInfo = new EncryptInfo();
            JSONObject object = jsonArray.getJSONObject(i);
            String encryptPubKey = object.getString("encryptPubKey");
            String encryptCert = object.getString("encryptCert");
            String encryptFileDigest = object.getString("encryptFileDigest");
            String certNo = object.getString("certNo");
            if (decryptType.equals("bid")) {
                encryptPubKey = object.getString("encryptedCertPublickey");
                encryptCert = object.getString("encryptedCert");
                encryptFileDigest = object.getString("fileDigest");
            }
            encryptInfo.setEncryptCert(encryptCert);
            encryptInfo.setEncryptPubKey(encryptPubKey);
            encryptInfo.setEncryptFileDigest(encryptFileDigest);
            encryptInfo.setCertNo(certNo);
            encryptInfo.setEncryptedSecret(encryptFileDigest);
            encryptInfo.setPubKey(encryptPubKey);
            encryptInfo.setAlgorithm(1);
            // One lookup starts per entry without waiting for the others, so all entries resolve
            // concurrently and the success that brings the count to the batch size starts
            // decryption.
            fetchCaUserId(jsonArray,encryptInfo, businessParameter);
        }
    }


    /**
     * Looks up caId and caUserId for one entry by its public key with an unsigned POST, then adds
     * the completed entry to encryptInfos. Decryption of the whole batch starts only when
     * processedCount reaches the batch size: with three entries, the third successful lookup
     * launches DecryptManager, and if any lookup fails the count stays short and no decryption
     * runs.
     */
    private void fetchCaUserId(JSONArray jsonArray, EncryptInfo encryptInfo, BusinessInfoParameter param) {
        this.parameter = param;
        // An entry without a public key fails the session at once, without a request; the other
        // entries of the batch still send theirs.
        if (StringUtils.isEmpty(encryptInfo.getEncryptPubKey())) {
            notifyCompleted(false, "未获取到公钥信息");
            return;
        }
        Map<String, String> bodyMap = new HashMap<>();
        bodyMap.put("pubKey", encryptInfo.getEncryptPubKey());
        String url = DomainManager.getApiUrl("/ca/getCaUserId");
        String bodyJson = JsonUtils.toJson(bodyMap);
        LOG.info(LogModule.TRANSACTION, "获取解密证书id参数: [%s] ,[%s]", url, bodyJson);
        request = new HttpRequest.HttpRequestBuilder()
                .url(url)
                .method(HttpMethod.HttpPost)
                .body(RequestBody.create(BodyFormat.JSON, bodyJson))
                .tag("getCaUserId")
                .setSilent(true)
                .callback(new HttpCallback() {
                    @Override
                    public void onResponse(@NonNull HttpRequest call, @NonNull HttpResponse response) {
                        super.onResponse(call, response);
                        LOG.info(LogModule.TRANSACTION, "获取解密证书id返回: [%s]", response.getBody() + "");
                        if (response.isSuccessful()) {
                            JSONObject resultObj = JSON.parseObject(response.getBody());
                            JSONObject jsonObject = resultObj.getJSONObject("data");
                            if (jsonObject != null) {
                                // Counted only when data is present, so a failed lookup never adds
                                // to the total.
                                processedCount++;
                                String caUserId = jsonObject.getString("caUserId");
                                String caId = jsonObject.getString("caId");
                                encryptInfo.setCaId(caId);
                                encryptInfo.setCaUserId(caUserId);
                                encryptInfos.add(encryptInfo);

                                // jsonArray is the batch from startDecrypt, and its size is the
                                // number of lookups expected.
                                if (processedCount >= jsonArray.size()) {
                                    LOG.info("解密操作拼装信息", JsonUtils.toJson(encryptInfos));
                                    // 解密
                                    DecryptManager decryptManager = new DecryptManager(param.getQrCode(), "", decryptCallback);
                                    decryptManager.decryptBusinessData(param.getChannelId(), param.getPin(), encryptInfos, decryptCallback);
                                }
                            } else {
                                String errorMessage = resultObj.getString("message");
                                if (StringUtils.isEmpty(errorMessage)) {
                                    errorMessage = "接口错误";
                                }
                                String message = String.format("获取解密证书失败 [%s]", errorMessage);
                                notifyCompleted(false, message);
                            }
                        } else {
                            String errorMessage = response.getErrorMessage();
                            if (StringUtils.isEmpty(errorMessage)) {
                                errorMessage = "未知错误";
                            }
                            String message = String.format("获取解密证书失败 [%s]", errorMessage);
                            notifyCompleted(false, message);
                        }
                    }
                })
                .build();
        request.execute();
    }


    /**
     * Pushes the decrypted bid entries with a signed POST and ends the session: success true
     * completes with a null message, and anything else fails with the server message or a default.
     * It uses a local request variable, so the request field keeps its previous value.
     */
    private void pushBidDecryptInfo(PushBidEncryptInfo pushBidEncryptInfo) {
        String bodyJson = JsonUtils.toJson(pushBidEncryptInfo);
        LOG.info(LogModule.TRANSACTION, "一码解密推送业务结果参数: [%s]", bodyJson);
        Map<String, Object> map = (Map<String, Object>) JSON.parse(bodyJson);
        String sign = SignatureUtils.createSign(map);
        Log.d("请求头加密sign=>:",  sign  + ":" + SignatureUtils.checkSign(map, "", sign));
        HttpRequest request = new HttpRequest.HttpRequestBuilder()
                .url(DomainManager.getApiUrl("/v2/scan/pushBidDecryptInfo"))
                .method(HttpMethod.HttpPost)
                .header("sign",  sign)
                .body(RequestBody.create(BodyFormat.JSON, bodyJson))
                .tag("pushBidDecryptInfo")
                .setSilent(true)
                .callback(new HttpCallback() {
                    @Override
                    public void onResponse(@NonNull HttpRequest call, @NonNull HttpResponse response) {
                        super.onResponse(call, response);
                        LOG.info(LogModule.TRANSACTION, "一码解密推送业务结果返回: [%s]", response.getBody() + "");
                        if (response.isSuccessful()) {
                            JSONObject resultObj = JSON.parseObject(response.getBody());
                            if (resultObj.getBooleanValue("success")) {
                                notifyCompleted(true, null);
                            } else {
                                String errorMessage = resultObj.getString("message");
                                if (StringUtils.isEmpty(errorMessage)) {
                                    errorMessage = "接口错误";
                                }
                                String message = String.format("推送解密结果失败 [%s]", errorMessage);
                                notifyCompleted(false, message);
                            }
                        } else {
                            String errorMessage = response.getErrorMessage();
                            if (StringUtils.isEmpty(errorMessage)) {
                                errorMessage = "未知错误";
                            }
                            String message = String.format("推送解密结果失败 [%s]", errorMessage);
                            notifyCompleted(false, message);
                        }
                    }
                })
                .build();
        request.execute();
    }

    /**
     * Sends a sign, encrypt or decrypt result with a signed POST. With needCallback false the
     * reply is only logged, which callers use when they report the failure themselves. Otherwise,
     * success with pollStatus 0 polls again, and success with any other status completes the
     * session.
     */
    private void pushResult(PushResultBean pushResultBean, Integer pollStatus, BusinessInfoParameter param, boolean needCallback) {
        String bodyJson = JsonUtils.toJson(pushResultBean);
        LOG.info(LogModule.TRANSACTION, "推送业务结果参数: [%s]", bodyJson);
        Map<String, Object> map = (Map<String, Object>) JSON.parse(bodyJson);
        String sign = SignatureUtils.createSign(map);
        Log.d("请求头加密sign=>:",  sign  + ":" + SignatureUtils.checkSign(map, "", sign));
        new HttpRequest.HttpRequestBuilder()
                .header("sign",  sign)
                .url(DomainManager.getApiUrl("/v2/scan/pushResultInfo"))
                .method(HttpMethod.HttpPost)
                .body(RequestBody.create(BodyFormat.JSON, bodyJson))
                .tag("pushResultInfo")
                .setSilent(true)
                .callback(new HttpCallback() {
                    @Override
                    public void onResponse(@NonNull HttpRequest call, @NonNull HttpResponse response) {
                        super.onResponse(call, response);
                        LOG.info(LogModule.TRANSACTION, "推送业务结果返回: [%s]", response.getBody() + "");

                        // Checked after logging, so every reply is still recorded.
                        if (!needCallback) {
                            return;
                        }

                        if (response.isSuccessful()) {
                            JSONObject resultObj = JSON.parseObject(response.getBody());
                            // A null param is handled like a server failure, even when success is
                            // true.
                            if (resultObj.getBooleanValue("success") && param != null) {
                                // pollStatus 0 re-polls with the same parameter instead of
                                // completing.
                                if (pollStatus != null && pollStatus == 0) {
                                    pollBusinessInfo(param);
                                } else {
                                    notifyCompleted(true, null);
                                }
                            } else {
                                String errorMessage = resultObj.getString("message");
                                if (StringUtils.isEmpty(errorMessage)) {
                                    errorMessage = "接口错误";
                                }
                                String message = String.format("推送业务结果失败 [%s]", errorMessage);
                                notifyCompleted(false, message);
                            }
                        } else {
                            String errorMessage = response.getErrorMessage();
                            if (StringUtils.isEmpty(errorMessage)) {
                                errorMessage = "未知错误";
                            }
                            String message = String.format("推送业务结果失败 [%s]", errorMessage);
                            notifyCompleted(false, message);
                        }
                    }
                })
                .build()
                .execute();
    }

    @Override
    public boolean isCanceled() {
        return true;
    }

    /**
     * Receives DecryptManager results. It reads the shared parameter field, so startDecrypt must
     * have set it for the batch in progress.
     */
    private DecryptCallback decryptCallback = new DecryptCallback() {
        // Forwards plain data-decryption results unchanged.
        @Override
        public void onDecryptDataCompleted(boolean isSuccess, String errorMsg, int totalCount, int successCount) {
            notifyCompleted(isSuccess, errorMsg);
        }

        // Lets DecryptManager see closeChannel through the cancelled flag.
        @Override
        public boolean isCanceled() {
            return cancelled;
        }

        // Turns business decryption results into a push. Bid batches go to pushBidDecryptInfo; qr
        // batches go to pushResult, where the stored pollStatus decides between polling again and
        // completing.
        @Override
        public void onDecryptBusinssCompleted(boolean isSuccess, List<DecryptInfo> encryptedInfos, boolean decryptLastCa) {
            // Only the exact type bid takes this branch; any other or empty type is handled as qr.
            if (StringUtils.isNotEmpty(parameter.getDecryptType()) && parameter.getDecryptType().equals("bid")) {
                if (isSuccess) {
                    PushBidEncryptInfo pushBidEncryptInfo = new PushBidEncryptInfo();
                    pushBidEncryptInfo.setAppId(parameter.getAppId());
                    pushBidEncryptInfo.setQrCode(parameter.getQrCode());
                    pushBidEncryptInfo.setBidId(parameter.getBidId());
                    pushBidEncryptInfo.setProjectId(parameter.getProjectId());
                    pushBidEncryptInfo.setSubjectName(parameter.getSubjectName());
                    pushBidEncryptInfo.setSubjectNumber(parameter.getSubjectNumber());
                    pushBidEncryptInfo.setChannelId(parameter.getChannelId());
                    pushBidEncryptInfo.setSubjectId(parameter.getSubjectId());

                    List<PushBidEncryptInfo.DecryptInfoListBean> decryptInfoList = new ArrayList<>();
                    for (DecryptInfo decryptInfo : encryptedInfos
                    ) {
                        PushBidEncryptInfo.DecryptInfoListBean decryptInfoListBean = new PushBidEncryptInfo.DecryptInfoListBean();
                        decryptInfoListBean.setEncryptFileDigest(decryptInfo.getEncryptedSecret());
                        decryptInfoListBean.setDecryptFileDigest(decryptInfo.getSecret());
                        // Every entry carries the parameter's encryptCert, not a per-entry
                        // certificate.
                        decryptInfoListBean.setEncryptedCert(parameter.getEncryptCert());
                        decryptInfoList.add(decryptInfoListBean);
                    }
                    pushBidEncryptInfo.setDecryptInfoList(decryptInfoList);

                    pushBidDecryptInfo(pushBidEncryptInfo);
                } else {
                    String errorMessage = "解密失败[解密错误]";
                    // On failure the first entry's own message is preferred when present, which
                    // requires encryptedInfos to be non-empty whenever it is non-null.
                    if (encryptedInfos != null && StringUtils.isNotEmpty(encryptedInfos.get(0).getErrorMsg())) {
                        errorMessage = encryptedInfos.get(0).getErrorMsg();
                    }
                    notifyCompleted(false, "" + errorMessage);
                }
            } else {
                PushResultBean pushResultBean = new PushResultBean();
                PushResultBean.PushDecryptInfoRequestBean resultBean = new PushResultBean.PushDecryptInfoRequestBean();
                resultBean.setAppId(parameter.getAppId());
                resultBean.setChannelId(parameter.getChannelId());
                resultBean.setSubjectId(parameter.getSubjectId());
                List<PushResultBean.PushDecryptInfoRequestBean.DecryptListBeans> decryptList = new ArrayList<>();
                // Stays at the default only when the list is empty; otherwise the loop leaves the
                // last entry's message here, even if that message is null.
                String errorMsg = "解密失败[解密错误]";
                for (DecryptInfo decryptInfo : encryptedInfos) {
                    PushResultBean.PushDecryptInfoRequestBean.DecryptListBeans beans = new PushResultBean.PushDecryptInfoRequestBean.DecryptListBeans();
                    beans.setEncryptCert(parameter.getEncryptCert());
                    beans.setEncryptPubKey(parameter.getEncryptPubKey());
                    beans.setEncryptFileDigest(decryptInfo.getEncryptedSecret());
                    beans.setDecryptFileDigest(decryptInfo.getSecret());
                    beans.setErrorMsg(decryptInfo.getErrorMsg());
                    errorMsg = decryptInfo.getErrorMsg();
                    // errorMessages grows across results; for example, messages a and b give "a
                    // b".
                    if (StringUtils.isEmpty(errorMessages)) {
                        errorMessages = decryptInfo.getErrorMsg();
                    } else {
                        errorMessages = errorMessages + "  " + decryptInfo.getErrorMsg();
                    }
                    decryptList.add(beans);
                }

                resultBean.setDecryptList(decryptList);
                pushResultBean.setPushDecryptInfoRequest(resultBean);
                pushResultBean.setPushSignRequest(null);
                pushResultBean.setPushEncryptInfoRequest(null);
                // pollStatus comes from the parameter, where handlePollResult stored it before
                // decryption began.
                if (isSuccess) {
                    pushResult(pushResultBean, parameter.getPollStatus(), ScanTransaction.this.parameter, true);
                } else {
                    // 推送失败结果
                    if (encryptedInfos.size() == 1) {
                        notifyCompleted(false, "" + errorMsg);
                        pushResult(pushResultBean, parameter.getPollStatus(), ScanTransaction.this.parameter, false);
                    } else {
                        pushResult(pushResultBean, parameter.getPollStatus(), ScanTransaction.this.parameter, true);
                    }
                }
            }
        }

        // Forwards content-decryption results unchanged.
        @Override
        public void onGetDecryptContentCompleted(boolean isSuccess, String errorMsg, String entryFlag, String decryptedContent, List<EncryptInfo> encryptedInfos, String extraInfo) {
            notifyCompleted(isSuccess, errorMsg);
        }
    };
}
