/*
 * Runs a decryption session for a scanned code. It gets a channel uuid, either from the caller or
 * from ChannelUuidRequester, then polls the server for encrypted secrets under that uuid, decrypts
 * them in batches through CertManager with the user's PIN, and uploads the clear results or hands
 * them to a callback. Control is asynchronous: the getEncryptInfo response feeds
 * dispatchGetEncryptInfoAction, which reschedules itself through a Handler, starts decryption or
 * finishes, and a successful non-final upload schedules the next poll. Each network step first
 * checks canContinue against the shared closed and already-reported flags. The two completion
 * callbacks fire at most once between them, and the instance must be created on a thread with a
 * Looper because the polling Handler binds to it.
 */
package cn.meldario.biz.transaction.decrypt;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.util.Log;

import cn.talrolor.lib.network.request.core.HttpCallback;
import cn.talrolor.lib.network.request.base.HttpRequest;
import cn.talrolor.lib.network.request.model.BodyFormat;
import cn.talrolor.lib.network.request.model.HttpMethod;
import cn.talrolor.lib.network.request.model.HttpResponse;
import cn.talrolor.lib.network.request.model.RequestBody;
import cn.talrolor.lib.network.request.model.RetryCondition;
import cn.talrolor.lib.util.annotation.Guarded;
import cn.talrolor.lib.util.collection.CollectionUtils;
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
import cn.meldario.biz.transaction.model.DecryptInfo;
import cn.meldario.biz.transaction.model.EncryptInfo;
import cn.meldario.biz.transaction.model.EncryptInfoResponse;
import cn.meldario.biz.transaction.model.GetEncryptInfoParameter;
import cn.meldario.biz.transaction.model.UploadDecryptInfoParameter;
import cn.meldario.lib.security.CertManager;
import cn.meldario.lib.security.core.SecurityResultHandlerAdapter;
import cn.meldario.lib.security.model.DecryptResult;
import cn.meldario.lib.security.model.EnumAlgorithm;
import cn.meldario.lib.security.model.EnumCertType;
import cn.meldario.lib.security.model.SecurityUser;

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
 * The type Decrypt manager.
 */
@Keep
public class DecryptManager implements ChannelUuidCallback {

    /**
     * The Company id.
     */
    private final String companyId;
    /**
     * The Qr code.
     */
    private final String qrCode;
    /**
     * The Weak callback.
     */
    private final WeakReference<DecryptCallback> weakCallback;
    /**
     * The Uuid.
     */
    private String uuid;
    /**
     * The Pin.
     */
    private String pin;

    /**
     * The Get encrypt info request.
     */
    private HttpRequest getEncryptInfoApi;

    /**
     * The Upload decrypt info request.
     */
    private HttpRequest uploadDecryptInfoApi;

    /**
     * The Is get decrypt content.
     */
    private boolean isGetDecryptContent = false;

    /**
     * The Callback executed.
     */
    private boolean callbackExecuted = false;

    /**
     * The Channel closed.
     */
    private volatile boolean channelClosed = false;
    /**
     * The Channel manager.
     */
    private final ChannelUuidRequester channelManager = new ChannelUuidRequester(this);
    /**
     * The Decrypt fail count.
     */
    private int decryptFailCount = 0;

    /**
     * Instantiates a new Decrypt manager.
     *
     * @param qrCode   the qr code
     * @param bizParam the biz param
     * @param callback the callback
     */
    public DecryptManager(String qrCode, String bizParam, DecryptCallback callback) {
        // The callback is held through a WeakReference, so this manager does not keep the caller
        // alive. Once the caller is collected, canContinue returns false and every later step
        // stops. bizParam is stored as the company id and is sent with every uuid request and
        // encrypt-info poll.
        this.qrCode = qrCode;
        this.companyId = bizParam;
        this.weakCallback = new WeakReference<>(callback);
    }

    /**
     * Decrypt data.
     *
     * @param uuid the uuid
     * @param pin  the pin
     */
    public void decryptData(String uuid, String pin) {
        // The pin is stored for use by every batch decryption in this session. An empty uuid sends
        // control to the channel requester instead of straight to polling; the requester answers
        // through onGetChannelUuidCompleted.
        this.uuid = uuid;
        this.pin = pin;
        dispatchGetDecryptContent(uuid);
    }

    /**
     * Decrypt data.
     *
     * @param uuid the uuid
     * @param pin  the pin
     * @param map  the map
     */
    public void decryptData(String decryptflg, String uuid, String pin, List<EncryptInfo> map) {
        // Skips polling entirely and decrypts a list the caller already holds. A decryptflg of "1"
        // returns the results through onDecryptBusinssCompleted; any other value uploads them. The
        // batch is treated as the last one, so a successful final upload ends the session.
        this.uuid = uuid;
        this.pin = pin;
        decryptEncryptContent(decryptflg, map, true);
    }


    /**
     * Decrypts the given list and reports only to the callback passed here, not to the weakly held
     * one. Nothing is uploaded, and neither the canContinue check nor the one-shot completion
     * guard is applied on this path.
     */
    public void decryptBusinessData(String uuid, String pin, List<EncryptInfo> map, DecryptCallback voidBusinessDataDecrypt) {
        this.uuid = uuid;
        this.pin = pin;
        decryptEncryptBusinessContent(map, true, voidBusinessDataDecrypt);
    }

    /**
     * Gets decrypt content.
     *
     * @param uuid the uuid
     */
    public void getDecryptContent(String uuid) {
        // Switches the session into content mode before dispatching. Once the flag is set, fetched
        // encrypted infos are handed to onGetDecryptContentCompleted undecrypted, and every
        // failure is reported through that same callback. The flag is never cleared, so the mode
        // lasts for the life of this instance.
        isGetDecryptContent = true;
        dispatchGetDecryptContent(uuid);
    }

    /**
     * Dispatch get decrypt content.
     *
     * @param uuid the uuid
     */
    private void dispatchGetDecryptContent(String uuid) {
        // A non-empty uuid is stored and polled at once. An empty or null uuid asks
        // ChannelUuidRequester for a new one using the company id and qr code, together with the
        // fixed argument 4 that the requester receives.
        if (StringUtils.isNotEmpty(uuid)) {
            this.uuid = uuid;
            getEncryptInfo(uuid, companyId);
        } else {
            channelManager.requestUuid(companyId, qrCode, 4);
        }
    }

    /**
     * Can continue boolean.
     *
     * @return the boolean
     */
    @Guarded
    @Override
    public boolean canContinue() {
        // The requester also calls this as the ChannelUuidCallback guard. It returns false when
        // the callback has been collected, the user cancelled, closeChannel ran, or a completion
        // callback has already been delivered.
        DecryptCallback callback = weakCallback.get();
        if (callback == null) {
            LOG.warning(LogModule.TRANSACTION, "callback is null");
            return false;
        }
        if (callback.isCanceled() || channelClosed || callbackExecuted) {
            LOG.warning(LogModule.TRANSACTION, "User cancel or callback has been executed");
            return false;
        }
        return true;
    }

    /**
     * Check user cancel boolean.
     *
     * @return the boolean
     */
    private boolean isCanceled() {
        // Unlike canContinue, this ignores callbackExecuted. A batch decryption already under way
        // is therefore cancelled only by user cancellation, channel close or loss of the callback,
        // not by an earlier completion report.
        DecryptCallback callback = weakCallback.get();
        if (callback == null) {
            return true;
        } else {
            return callback.isCanceled() || channelClosed;
        }
    }

    /**
     * On operation completed.
     *
     * @param success   the success
     * @param errorMsg  the error msg
     * @param totalNum  the total num
     * @param errorSize the error size
     */
    private void onOperationCompleted(boolean success, String errorMsg, int totalNum, int errorSize) {
        // In content mode, a failure is reported with an empty list and an empty orgNumber, and
        // the totalNum and errorSize arguments are dropped. Otherwise the counts are forwarded
        // unchanged.
        if (isGetDecryptContent) {
            onGetDecryptContentCompleted(success, errorMsg, new ArrayList<>(), "");
        } else {
            onDecryptDataCompleted(success, errorMsg, totalNum, errorSize);
        }
    }


    /**
     * On decrypt data completed.
     *
     * @param success   the success
     * @param errorMsg  the error msg
     * @param totalNum  the total num
     * @param errorSize the error size
     */
    private void onDecryptDataCompleted(boolean success, String errorMsg, int totalNum, int errorSize) {
        // The callback reference may be null here even though the executed flag has now been set.
        // In that case the completion is consumed silently.
        DecryptCallback callback = getCallbackWithExecutedStatus(success, errorMsg);
        if (callback != null) {
            callback.onDecryptDataCompleted(success, errorMsg, totalNum, errorSize);
        }
    }

    /**
     * On get decrypt content completed.
     *
     * @param success    the success
     * @param errorMsg   the error msg
     * @param decryptArr the decrypt arr
     * @param orgNumber  the org number
     */
    private void onGetDecryptContentCompleted(boolean success, String errorMsg, List<EncryptInfo> decryptArr, String orgNumber) {
        // The callback receives the qr code and the current uuid field alongside the results, so
        // it can tell which channel produced them.
        DecryptCallback callback = getCallbackWithExecutedStatus(success, errorMsg);
        if (callback != null) {
            callback.onGetDecryptContentCompleted(success, errorMsg, qrCode, uuid, decryptArr, orgNumber);
        }
    }

    /**
     * Gets callback with executed status.
     *
     * @param success  the success
     * @param errorMsg the error msg
     * @return the callback with executed status
     */
    private DecryptCallback getCallbackWithExecutedStatus(boolean success, String errorMsg) {
        // This is the single gate for the two completion callbacks. The first caller sets
        // callbackExecuted and gets the callback; every later caller gets null and only logs. The
        // flag is set before the weak reference is read, so completions stay suppressed even when
        // the callback has already been collected.
        if (callbackExecuted) {
            LOG.warning(LogModule.TRANSACTION, "Repeated callback, success: [%s], errorMsg: [%s]", success, errorMsg);
            return null;
        }
        callbackExecuted = true;
        return weakCallback.get();
    }

    /**
     * Close channel.
     */
    public void closeChannel() {
        // Calling this again only logs. The flag is set before the remote close, so any poll,
        // upload or batch that checks canContinue or isCanceled afterwards stops. The remote
        // channel is closed only when a uuid is known; with none, closing only sets the local
        // flag.
        if (channelClosed) {
            LOG.warning(LogModule.TRANSACTION, "Channel has been closed, uuid: [%s]", uuid);
            return;
        }
        LOG.info(LogModule.TRANSACTION, "Close channel, uuid: [%s]", uuid);
        channelClosed = true;
        if (StringUtils.isNotEmpty(uuid)) {
            channelManager.closeChannel(uuid);
        }
    }

    /**
     * On get channel uuid completed.
     *
     * @param uuid     the uuid
     * @param success  the success
     * @param errorMsg the error msg
     */
    @Override
    public void onGetChannelUuidCompleted(String uuid, boolean success, String errorMsg) {
        // The success flag is not consulted: a non-empty uuid alone starts polling. An empty uuid
        // ends the session as a failure carrying the requester's error message and zero counts.
        this.uuid = uuid;
        if (StringUtils.isNotEmpty(uuid)) {
            getEncryptInfo(uuid, companyId);
        } else {
            onOperationCompleted(false, errorMsg, 0, 0);
        }
    }

    /**
     * Gets encrypt info.
     *
     * @param uuid      the uuid
     * @param bizParams the biz params
     */
    private void getEncryptInfo(String uuid, String bizParams) {
        // The user id is read before the guard and goes into the request body. It is not checked
        // for emptiness here, unlike in uploadDecryptInfo.
        String userId = UserSession.getUserId();
        if (!canContinue()) {
            return;
        }
        // The library retries up to three times through the condition below. The callback then
        // sends the response to dispatchGetEncryptInfoAction using the uuid captured at call time.
        String bodyParams = JsonUtils.toJson(new GetEncryptInfoParameter(uuid, userId));
        LOG.info(LogModule.TRANSACTION, "解密Start get encrypt info, parameter: [%s]", bodyParams);
        getEncryptInfoApi = new HttpRequest.HttpRequestBuilder()
                .url(DomainManager.getApiUrl("/trade/getEncryptInfo"))
                .method(HttpMethod.HttpPost)
                .body(RequestBody.create(BodyFormat.JSON, bodyParams))
                .tag("getEncryptInfoApi")
                .retryCount(3)
                .retryCondition(new RetryCondition() {
                    @Override
                    public boolean shouldRetry(HttpResponse response) {
                        // A retry is skipped only when the body parses as JSON with success true
                        // and code 0. A parse failure leaves jsonObject null, and that case
                        // retries too.
                        Log.d("解密信息重试返回数据", response.getBody() + "");
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = JSON.parseObject(response.getBody());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (jsonObject != null) {
                            boolean flg = jsonObject.getBooleanValue("success");//是否成功
                            Integer statuscode = jsonObject.getInteger("code");//状态码
                            if (statuscode != null && statuscode == 0 && flg) {
                                return false;
                            }
                        }
                        // The configured scale is in seconds: a value of 1.5 sleeps 1500 ms on the
                        // thread that evaluates this condition, then asks for another attempt.
                        float delay = TransactionConfig.getScale();
                        try {
                            TimeUnit.MILLISECONDS.sleep((long) (delay * 1000));
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                }).enableRetry(true).callback(new HttpCallback() {
                    @Override
                    public void onResponse(@NonNull final HttpRequest request, @NonNull final HttpResponse response) {
                        super.onResponse(request, response);
                        LOG.info("解密信息返回数据", response.getBody() + "");
                        dispatchGetEncryptInfoAction(response, uuid);
                    }
                })
                .build();
        getEncryptInfoApi.execute();
    }

    /**
     * Dispatch get encrypt info action.
     *
     * @param response the response
     * @param uuid     the uuid
     */
    private void dispatchGetEncryptInfoAction(HttpResponse response, String uuid) {
        // The response is parsed first, so status and decryptInfos are available for each branch
        // below. For a non-success response, parsing yields a default object that the else branch
        // never reads.
        EncryptInfoResponse encryptInfoResponse = parseEncryptInfoResponse(response);
        if (response.isSuccess()) {
            // Status 0 means the session is still open. Any infos are decrypted as a non-final
            // batch; an empty list schedules another poll after the scale delay through the
            // Handler, for example 2.0 seconds giving 2000 ms.
            if (encryptInfoResponse.getStatus() == 0) {
                if (encryptInfoResponse.getDecryptInfos().size() > 0) {
                    LOG.info(LogModule.TRANSACTION, "解密Get encrypt info success, uuid: [%s], infoCount: [%s]", uuid, response.getBody());
                    decryptEncryptInfo(encryptInfoResponse.getDecryptInfos(), response.getBody(), false);
                } else {
                    float delay = TransactionConfig.getScale();
                    LOG.warning(LogModule.TRANSACTION, "解密Get encrypt info fail, continue to poll after %s seconds, uuid: [%s]", delay, uuid);
                    Message message = new Message();
                    message.obj = uuid;
                    getEncryptInfoHandler.sendMessageDelayed(message, (long) (delay * 1000));
                }
            } else if (encryptInfoResponse.getStatus() == 1) {
                // Status 1 means the server has nothing more to send. Any infos are decrypted as
                // the last batch. An empty list ends the session as a failure with a fixed message
                // and the failures counted so far. Any other status is a generic failure.
                if (encryptInfoResponse.getDecryptInfos().size() > 0) {
                    LOG.info(LogModule.TRANSACTION, "解密Get encrypt info success, stop polling, uuid: [%s], infoCount: [%s]", uuid, response.getBody());
                    decryptEncryptInfo(encryptInfoResponse.getDecryptInfos(), response.getBody(), true);
                } else {
                    LOG.info(LogModule.TRANSACTION, "Get encrypt info success, end, uuid: [%s], infoCount: [%s]", uuid, encryptInfoResponse);
                    onOperationCompleted(false, "没有需要解密的文件，请确认当前手机是否对该项目文件做过加密操作", 0, decryptFailCount);
                }
            } else {
                onOperationCompleted(false, "获取加密信息失败", 0, 0);
            }
        } else {
            String errorMsg = response.getMessage();
            // These two specific server codes replace the transport message with fixed texts. Then
            // any message, or a fixed unknown-error text when it is empty, is wrapped in the
            // get-encrypt-info failure template.
            if (response.getCode() == 4329327035380L) {
                errorMsg = "没有找到加密信息";
            }
            if (response.getCode() == 4329327035394L) {
                errorMsg = "调用交易中心失败";
            }

            errorMsg = String.format("获取加密信息失败 [%s]", StringUtils.isEmpty(errorMsg) ? "未知错误" : errorMsg);
            LOG.warning(LogModule.TRANSACTION, "Get encrypt info failed, uuid: [%s], errorMsg: [%s]", uuid, errorMsg);
            onOperationCompleted(false, errorMsg, 0, 0);
        }
    }

    /**
     * The Get encrypt info handler.
     */
    @SuppressLint("HandlerLeak")
    private Handler getEncryptInfoHandler = new Handler() {
        // The message's obj carries the uuid, but this handler polls again using the current uuid
        // and companyId fields. A poll scheduled before closeChannel therefore still runs, and its
        // first step, the canContinue check in getEncryptInfo, stops it.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            getEncryptInfo(uuid, companyId);
        }
    };

    /**
     * Parse encrypt info response encrypt info response.
     *
     * @param response the response
     * @return the encrypt info response
     */
    private EncryptInfoResponse parseEncryptInfoResponse(HttpResponse response) {
        // When the body is missing, not JSON, or lacks data, a default EncryptInfoResponse comes
        // back. Any exception is printed and swallowed, so this method never throws.
        EncryptInfoResponse encryptInfoResponse = new EncryptInfoResponse();
        try {
            if (response.isSuccess() && StringUtils.isNotEmpty(response.getBody())) {
                JSONObject responseObject = JSON.parseObject(response.getBody());
                if (responseObject != null) {
                    JSONObject dataObject = responseObject.getJSONObject("data");
                    if (dataObject != null) {
                        JSONArray decryptInfosArr = dataObject.getJSONArray("decryptInfos");
                        // The status is copied even when decryptInfos is absent. The whole data
                        // object is bound to the response type only when the array exists, and
                        // that full parse replaces the object built so far.
                        encryptInfoResponse.setStatus(dataObject.getInteger("status"));
                        if (decryptInfosArr != null) {
                            encryptInfoResponse = JsonUtils.parseObject(dataObject.toString(), EncryptInfoResponse.class);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryptInfoResponse;
    }

    /**
     * Decrypt encrypt info.
     *
     * @param infos    the infos
     * @param orgParam the org param
     * @param isLast   the is last
     */
    private void decryptEncryptInfo(List<EncryptInfo> infos, String orgParam, boolean isLast) {
        // In content mode, orgParam, the raw response body, is passed as the orgNumber argument
        // together with the undecrypted infos. That single delivery ends the session. Otherwise
        // decryption runs with flag "0", so its results are uploaded.
        if (!canContinue()) {
            return;
        }
        if (isGetDecryptContent) {
            onGetDecryptContentCompleted(true, "", infos, orgParam);
        } else {
            decryptEncryptContent("0", infos, isLast);
        }
    }

    /**
     * Decrypt encrypt content.
     *
     * @param infos  the infos
     * @param isLast the is last
     */
    public void decryptEncryptContent(String decryptflg, List<EncryptInfo> infos, boolean isLast) {
        // Infos are grouped by caUserId because each batch decrypts under one SecurityUser. Each
        // group is then split using the configured timeout value. If split yields chunks of at
        // most that size, 120 infos for one user with a value of 50 give three batches of 50, 50
        // and 20. An empty list starts no batch and reports nothing.
        LOG.info(LogModule.TRANSACTION, "解密Start decrypt encrypt info, uuid: [%s], infoCount: [%s], isLast: [%s]", uuid, infos.size(), isLast);
        final List<DecryptInfo> decryptInfoList = new ArrayList<>();
        /* 1. First group by caUserId */
        Map<String, List<EncryptInfo>> cAUUserInfo = new HashMap<>();
        for (EncryptInfo info : infos) {
            List<EncryptInfo> group = cAUUserInfo.get(info.getCaUserId());
            if (group == null) {
                group = new ArrayList<>();
                cAUUserInfo.put(info.getCaUserId(), group);
            }
            group.add(info);
        }
        LOG.info(LogModule.TRANSACTION, "解密Grouped by caUserId, uuid: [%s], caUserId: [%s], groupCount: [%s]", uuid, cAUUserInfo.keySet(), cAUUserInfo.size());
        /* 2. Then split each group by the configured size */
        final int timeOutScale = TransactionConfig.getTimeout();
        List<List<EncryptInfo>> groupAll = new ArrayList<>();
        for (List<EncryptInfo> info : cAUUserInfo.values()) {
            groupAll.addAll(CollectionUtils.split(info, timeOutScale));
        }
        LOG.info(LogModule.TRANSACTION, "解密Grouped by data, uuid: [%s], groupCount: [%s]", uuid, groupAll.size());
        /* 3. Initial counter */
        final DecryptStatus status = new DecryptStatus();
        final int totalEncryptInfoGroup = groupAll.size();
        final int[] processedGroup = {0};
        /* 4. Decrypt encryptInfo group by group */
        for (List<EncryptInfo> middleGroup : groupAll) {
            List<String> encryptData = new ArrayList<>();
            // The first info of a batch supplies the CA id, caUserId and public key for the whole
            // batch. caUserId matches for all of them by construction of the groups. SM2 keys
            // additionally get the SM2 encryption cert type.
            String caId = middleGroup.get(0).getCaId();
            EnumAlgorithm enumAlgorithm = getEnumAlgorithm(middleGroup.get(0));
            SecurityUser user = new SecurityUser(caId);
            user.setCaUserId(middleGroup.get(0).getCaUserId());
            user.setPin(pin);
            if (enumAlgorithm == EnumAlgorithm.SM2) {
                user.setCertType(EnumCertType.SM2_ENCRYPTION);
            }
            user.setPublicKey(middleGroup.get(0).getPubKey());
            for (EncryptInfo info : middleGroup) {
                encryptData.add(info.getEncryptedSecret());
            }

            CertManager.getInstance().batchDecrypt(caId, enumAlgorithm, user, encryptData, new SecurityResultHandlerAdapter() {
                @Override
                public boolean isCanceled() {
                    // The security library polls this to abandon a batch when the user cancels or
                    // the channel closes.
                    return DecryptManager.this.isCanceled();
                }

                @Override
                public void onBatchDecryptDatasComplete(boolean success, String errorMsg, List<DecryptResult> results) {
                    super.onBatchDecryptDatasComplete(success, errorMsg, results);
                    // The counter is bumped before the failure check, so failed batches still
                    // count toward the total. A failure reports at once through the one-shot
                    // guard. If a later batch then completes the count, it finds status.success
                    // false and still passes on or uploads the results gathered so far.
                    processedGroup[0]++;
                    if (!success) {
                        status.success = false;
                        status.errorMsg = errorMsg;
                        onOperationCompleted(false, errorMsg, 0, decryptFailCount);
                        return;
                    }
                    // decryptFailCount is an instance field, so empty clear texts accumulate
                    // across every batch and every polling round of this session. The total is
                    // reported as errorSize when the session completes.
                    for (DecryptResult result : results) {
                        if (StringUtils.isEmpty(result.getClearText())) {
                            decryptFailCount++;
                        }
                    }
                    List<DecryptInfo> singleGroupInfo = new ArrayList<>();
                    for (DecryptResult result : results) {
                        singleGroupInfo.add(new DecryptInfo(result.getCiphertext(), result.getClearText(), result.getErrorMsg()));
                    }
                    decryptInfoList.addAll(singleGroupInfo);
                    DecryptCallback callback = weakCallback.get();
                    if (callback == null) {
                        return;
                    }
                    // The final batch sends the full accumulated list, including entries already
                    // sent by earlier batches, with isNotify false, so its upload decides the
                    // outcome. An earlier batch uploads only its own results in notify mode, whose
                    // response is ignored. With flag "1", every batch instead passes the whole
                    // list so far, marking earlier batches as partial with true.
                    if (processedGroup[0] >= totalEncryptInfoGroup) {
                        if (status.success) {
                            LOG.info(LogModule.TRANSACTION, "解密Decrypt encrypt info success, uuid: [%s], totalDecryptInfoCount: [%s]", uuid, decryptInfoList.size());
                            if (decryptflg != null && decryptflg.equals("1")) {
                                callback.onDecryptBusinssCompleted(true, decryptInfoList, false);
                            } else {
                                uploadDecryptInfo(uuid, decryptInfoList, false, isLast);
                            }
                        } else {
                            LOG.warning(LogModule.TRANSACTION, "解密Decrypt encrypt info fail, uuid: [%s], totalDecryptInfoCount: [%s], errorMsg: [%s]", uuid, decryptInfoList.size(), errorMsg);
                            if (decryptflg != null && decryptflg.equals("1")) {
                                callback.onDecryptBusinssCompleted(false, decryptInfoList, false);
                            } else {
                                uploadDecryptInfo(uuid, decryptInfoList, false, isLast);
                            }
                        }
                    } else {
                        LOG.info(LogModule.TRANSACTION, "解密Upload decrypt info by group, uuid: [%s], singleDecryptInfoCount: [%s]", uuid, singleGroupInfo.size());
                        if (decryptflg != null && decryptflg.equals("1")) {
                            callback.onDecryptBusinssCompleted(true, decryptInfoList, true);
                        } else {
                            uploadDecryptInfo(uuid, singleGroupInfo, true, isLast);
                        }
                    }
                }
            });
        }
    }

    /**
     * 只解密数据不传服务器
     *
     * @param infos    the infos
     * @param isLast   the is last
     * @param callback the callback
     */
    public void decryptEncryptBusinessContent(List<EncryptInfo> infos, boolean isLast, DecryptCallback callback) {
        // Mirrors decryptEncryptContent in grouping and batching, but reports only to the given
        // callback. A failed batch does not end anything early: it marks status as failed and is
        // still counted. When every batch has finished, one call reports success or failure with
        // all results gathered.
        LOG.info(LogModule.TRANSACTION, "解密Start decrypt encrypt info, uuid: [%s], infoCount: [%s], isLast: [%s]", uuid, infos.size(), isLast);
        final List<DecryptInfo> decryptInfoList = new ArrayList<>();
        /* 1. First group by caUserId */
        Map<String, List<EncryptInfo>> cAUUserInfo = new HashMap<>();
        for (EncryptInfo info : infos) {
            List<EncryptInfo> group = cAUUserInfo.get(info.getCaUserId());
            if (group == null) {
                group = new ArrayList<>();
                cAUUserInfo.put(info.getCaUserId(), group);
            }
            group.add(info);
        }
        LOG.info(LogModule.TRANSACTION, "解密Grouped by caUserId, uuid: [%s], caUserId: [%s], groupCount: [%s]", uuid, cAUUserInfo.keySet(), cAUUserInfo.size());
        /* 2. Then split each group by the configured size */
        final int timeOutScale = TransactionConfig.getTimeout();
        List<List<EncryptInfo>> groupAll = new ArrayList<>();
        for (List<EncryptInfo> info : cAUUserInfo.values()) {
            groupAll.addAll(CollectionUtils.split(info, timeOutScale));
        }
        LOG.info(LogModule.TRANSACTION, "Grouped by data, uuid: [%s], groupCount: [%s]", uuid, groupAll.size());
        /* 3. Initial counter */
        final DecryptStatus status = new DecryptStatus();
        final int totalEncryptInfoGroup = groupAll.size();
        final int[] processedGroup = {0};
        /* 4. Decrypt encryptInfo group by group */
        for (List<EncryptInfo> middleGroup : groupAll) {
            List<String> encryptData = new ArrayList<>();
            // Each batch is built exactly as in decryptEncryptContent: the first info supplies the
            // shared identity and key, and the stored pin unlocks it.
            String caId = middleGroup.get(0).getCaId();
            EnumAlgorithm enumAlgorithm = getEnumAlgorithm(middleGroup.get(0));
            SecurityUser user = new SecurityUser(caId);
            user.setCaUserId(middleGroup.get(0).getCaUserId());
            user.setPin(pin);
            if (enumAlgorithm == EnumAlgorithm.SM2) {
                user.setCertType(EnumCertType.SM2_ENCRYPTION);
            }
            user.setPublicKey(middleGroup.get(0).getPubKey());
            for (EncryptInfo info : middleGroup) {
                encryptData.add(info.getEncryptedSecret());
            }

            CertManager.getInstance().batchDecrypt(caId, enumAlgorithm, user, encryptData, new SecurityResultHandlerAdapter() {
                @Override
                public boolean isCanceled() {
                    // Cancellation follows this manager's channel and weak callback, not the
                    // callback passed to this method.
                    return DecryptManager.this.isCanceled();
                }

                @Override
                public void onBatchDecryptDatasComplete(boolean success, String errorMsg, List<DecryptResult> results) {
                    super.onBatchDecryptDatasComplete(success, errorMsg, results);
                    // The results loop runs even for a failed batch, so a failed batch still
                    // contributes whatever entries the library returned to the final list.
                    processedGroup[0]++;
                    if (!success) {
                        status.success = false;
                        status.errorMsg = errorMsg;
                    }
                    for (DecryptResult result : results) {
                        if (StringUtils.isEmpty(result.getClearText())) {
                            decryptFailCount++;
                        }
                    }
                    List<DecryptInfo> singleGroupInfo = new ArrayList<>();
                    for (DecryptResult result : results) {
                        singleGroupInfo.add(new DecryptInfo(result.getCiphertext(), result.getClearText(), result.getErrorMsg()));
                    }
                    decryptInfoList.addAll(singleGroupInfo);
                    // Only the batch that completes the count reports. Intermediate batches
                    // deliver nothing on this path.
                    if (processedGroup[0] >= totalEncryptInfoGroup) {
                        if (status.success) {
                            LOG.info(LogModule.TRANSACTION, "Decrypt encrypt info success, uuid: [%s], totalDecryptInfoCount: [%s]", uuid, decryptInfoList.size());
                            callback.onDecryptBusinssCompleted(true, decryptInfoList, false);
                        } else {
                            LOG.warning(LogModule.TRANSACTION, "Decrypt encrypt info fail, uuid: [%s], totalDecryptInfoCount: [%s], errorMsg: [%s]", uuid, decryptInfoList.size(), errorMsg);
                            callback.onDecryptBusinssCompleted(false, decryptInfoList, false);
                        }
                    }
                }
            });
        }
    }


    /**
     * Gets enum algorithm.
     *
     * @param info the info
     * @return the enum algorithm
     */
    private EnumAlgorithm getEnumAlgorithm(EncryptInfo info) {
        EnumAlgorithm enumAlgorithm;
        // Only RSA_1024 and RSA_2048 map to RSA. Every other algorithm value, including
        // unrecognised ones, falls to SM2, and the callers then give SM2 the encryption cert type.
        switch (info.getAlgorithm()) {
            case RSA_1024:
                enumAlgorithm = EnumAlgorithm.RSA_1024;
                break;
            case RSA_2048:
                enumAlgorithm = EnumAlgorithm.RSA_2048;
                break;
            default:
                enumAlgorithm = EnumAlgorithm.SM2;
        }
        return enumAlgorithm;
    }

    /**
     * Upload decrypt info.
     *
     * @param uuid     the uuid
     * @param data     the data
     * @param isNotify the is notify
     * @param isLast   the is last
     */
    private void uploadDecryptInfo(String uuid, List<DecryptInfo> data, final boolean isNotify, final boolean isLast) {
        // The upload is skipped without any callback when the session cannot continue or no user
        // is logged in. A session that reaches this point with no user id therefore never reports
        // completion.
        String userId = UserSession.getUserId();
        if (!canContinue() || CharSequenceUtils.isEmpty(userId)) {
            return;
        }
        // This request retries up to three times until the response is both a transport success
        // and code 0. Unlike the encrypt-info poll, it does not sleep between attempts.
        String bodyParams = JsonUtils.toJson(new UploadDecryptInfoParameter(uuid, data, userId));
        LOG.info(LogModule.TRANSACTION, "解密Start upload encrypt info, uuid: [%s], infoCount: [%s], isNotify: [%s]", uuid, data.size(), isNotify);
        uploadDecryptInfoApi = new HttpRequest.HttpRequestBuilder()
                .url(DomainManager.getApiUrl("/trade/uploadDecryptInfo"))
                .method(HttpMethod.HttpPost)
                .body(RequestBody.create(BodyFormat.JSON, bodyParams))
                .tag("uploadDecryptInfoApi")
                .retryCount(3)
                .retryCondition(new RetryCondition() {
                    @Override
                    public boolean shouldRetry(HttpResponse response) {
                        return !(response.isSuccess() && response.getCode() == 0);
                    }
                }).enableRetry(true).callback(new HttpCallback() {
                    @Override
                    public void onResponse(@NonNull final HttpRequest request, @NonNull final HttpResponse response) {
                        super.onResponse(request, response);
                        // A notify-mode upload only hands partial batches to the server, and its
                        // result is ignored. Only a non-notify upload can end the session or
                        // trigger the next poll.
                        if (!isNotify) {
                            if (response.isSuccess() && response.getCode() == 0) { // 上传成功
                                LOG.info(LogModule.TRANSACTION, "解密Upload encrypt info success, stop polling, response: [%s]", response.getBody());
                                // For the last batch, the body's success flag decides the outcome.
                                // A false flag reports the server's message when it is non-empty,
                                // and a missing or empty message falls through to the fixed
                                // failure text. In every case the failure count gathered so far is
                                // passed along.
                                if (isLast) {
                                    JSONObject jsonObject = JSON.parseObject(response.getBody());

                                    if (jsonObject != null) {
                                        boolean flg = jsonObject.getBooleanValue("success");//是否成功
                                        if (flg) {
                                            onOperationCompleted(true, "", 0, decryptFailCount);
                                            return;
                                        } else {
                                            String message = jsonObject.getString("message");
                                            if (message != null && !CharSequenceUtils.isEmpty(message)) {
                                                onOperationCompleted(false, message, 0, decryptFailCount);
                                                return;
                                            }
                                        }

                                    }
                                    onOperationCompleted(false, "推送解密结果接口失败", 0, decryptFailCount);
                                } else {
                                    // A successful non-final upload schedules the next poll after
                                    // the scale delay through the same Handler. That is how a
                                    // status-0 session loops until the server returns status 1.
                                    float delay = TransactionConfig.getScale();
                                    LOG.info(LogModule.TRANSACTION, "Upload encrypt info success, start the next encrypt, uuid: [%s]", uuid);
                                    Message message = new Message();
                                    message.obj = uuid;
                                    getEncryptInfoHandler.sendMessageDelayed(message, (long) (delay * 1000));
                                }
                            } else { // 上传失败
                                String errorMsg = response.getMessage();
                                // This code shares its fixed text with the encrypt-info path. The
                                // failure is reported with zero counts rather than the accumulated
                                // failure count.
                                if (response.getCode() == 4329327035394L) {
                                    errorMsg = "调用交易中心失败";
                                }
                                errorMsg = String.format("上传解密信息失败 [%s]", StringUtils.isEmpty(errorMsg) ? "未知错误" : errorMsg);
                                LOG.warning(LogModule.TRANSACTION, "Upload encrypt info fail, uuid: [%s]", uuid);
                                onOperationCompleted(false, errorMsg, 0, 0);
                            }
                        } else {
                            LOG.info(LogModule.TRANSACTION, "通知模式，不管上报结果，只告知服务器, uuid: [%s]", uuid);
                        }
                    }
                })
                .build();
        uploadDecryptInfoApi.execute();
    }

    /**
     * The type Decrypt status.
     */
    private static class DecryptStatus {
        /**
         * The Success.
         */
        private boolean success = true;
        /**
         * The Error msg.
         */
        private String errorMsg;
    }
}
