/*
 * Drives certificate lifecycles and cryptographic calls through one ISecurity backend built for
 * EnumSecurityPlatform.SANWEI. Lifecycle flows are asynchronous callback chains: readCaConfig
 * supplies a fixed CACompany, getCAToken posts for a CAToken and the user's CA list,
 * buildSecurityUser maps the token to a SecurityUser, the backend acts, and a notify request
 * reports the outcome to the server before the caller's handler hears of it. Signing, decryption
 * and AES calls mostly pass straight to the backend, while batch and status queries count
 * callbacks until every item finishes. The eager singleton also receives EventBus payment events,
 * which need a SANWEI entry in platformConfigs.
 */
package cn.meldario.lib.security;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import cn.talrolor.lib.config.ConfigManager;
import cn.talrolor.lib.network.request.core.HttpCallback;
import cn.talrolor.lib.network.request.base.HttpRequest;
import cn.talrolor.lib.network.request.model.BodyFormat;
import cn.talrolor.lib.network.request.model.HttpMethod;
import cn.talrolor.lib.network.request.model.HttpResponse;
import cn.talrolor.lib.network.request.model.RequestBody;
import cn.talrolor.lib.network.request.model.ResultCode;
import cn.talrolor.lib.network.request.model.RetryCondition;
import cn.talrolor.lib.util.annotation.NotNull;
import cn.talrolor.lib.util.device.DeviceInfo;
import cn.talrolor.lib.util.hash.HashUtils;
import cn.talrolor.lib.util.file.FileUtils;
import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.CreatePayEvent;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.text.CharSequenceUtils;
import cn.talrolor.lib.util.text.StringUtils;
import cn.talrolor.lib.util.utils.JsonUtils;
import cn.talrolor.lib.util.utils.UserSession;
import cn.meldario.lib.security.cert.CertScale;
import cn.meldario.lib.security.core.CertResultCallbackAdapter;
import cn.meldario.lib.security.core.CertResultCallback;
import cn.meldario.lib.security.core.ISecurity;
import cn.meldario.lib.security.core.ISecurityResultHandler;
import cn.meldario.lib.security.core.SecurityResultHandlerAdapter;
import cn.meldario.lib.security.model.AbstractConfiguration;
import cn.meldario.lib.security.model.CACompany;
import cn.meldario.lib.security.model.CAConfig;
import cn.meldario.lib.security.model.Cert;
import cn.meldario.lib.security.model.CertOrder;
import cn.meldario.lib.security.model.DecryptResult;
import cn.meldario.lib.security.model.EnumAESModel;
import cn.meldario.lib.security.model.EnumAlgorithm;
import cn.meldario.lib.security.model.EnumExistStatus;
import cn.meldario.lib.security.model.EnumSecurityPlatform;
import cn.meldario.lib.security.model.InvoiceTitle;
import cn.meldario.lib.security.model.PlatformConfig;
import cn.meldario.lib.security.model.SecurityUser;
import cn.meldario.lib.security.model.js.GetCertStatusResult;
import cn.meldario.lib.security.model.net.CAToken;
import cn.meldario.lib.security.model.net.EnumCertAlgorithm;
import cn.meldario.lib.security.model.net.GetCATokenParameter;
import cn.meldario.lib.security.model.net.NotifyCAParameter;
import cn.meldario.lib.security.model.net.UserCA;
import cn.meldario.lib.security.sanwei.SanWeiConfiguration;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * CA证书管理类
 */
public class CertManager {
    /**
     * Per caUserId flag that makes a second applyCert for the same user fail while one is in
     * flight; it is static, so every caller of the singleton shares it. A missing key reads as not
     * applying.
     */
    private static final Map<String, Boolean> applyingFlags = new HashMap<>();

    /**
     * The single backend that every sign, decrypt, query and order call goes through; it is chosen
     * once in the constructor for SANWEI.
     */
    private final ISecurity security;
    /**
     * Configurations keyed by platform, filled only through setPlatformConfig; the payment handler
     * and applyCert's push branch read the SANWEI entry and cast it to SanWeiConfiguration.
     */
    private final Map<EnumSecurityPlatform, PlatformConfig> platformConfigs = new HashMap<>();

    /**
     * Created eagerly when the class initializes, so the constructor and its EventBus registration
     * run the first time CertManager is touched.
     */
    private static final CertManager instance = new CertManager();

    /**
     * These fields hold the most recently built request of each kind; each call to the matching
     * method replaces the previous one.
     */
    private HttpRequest caTokenRequest;
    private HttpRequest notifyCreateCARequest;
    private HttpRequest notifyUpdateCARequest;
    private HttpRequest notifyCreateOrderRequest;


    /**
     * EventBus calls this for each posted CreatePayEvent, on the posting thread since no
     * threadMode is given. It builds a SecurityUser from the event data and asks the backend to
     * push an SM2 order with push type "3" for the event's order ID.
     */
    @Subscribe
    public void onReceiveCreatePinEvent(CreatePayEvent payEvent) {
        LOG.info(LogModule.SECURITY, "支付成功回调: [%s]", payEvent.getData().getOrderId());
        // Requires setPlatformConfig(SANWEI, ...) with a SanWeiConfiguration first: a missing
        // entry makes the next line throw NullPointerException, and a different subclass throws
        // ClassCastException here.
        SanWeiConfiguration configuration = (SanWeiConfiguration) platformConfigs.get(EnumSecurityPlatform.SANWEI);

        // The user is built with the configured company ID rather than a caId, and both its user
        // name and CA user ID come from the event's CA user ID.
        SecurityUser user = new SecurityUser(configuration.getCompanyID());
        user.setEnvsn(payEvent.getData().getEnvsn());
        user.setPin(payEvent.getData().getCaPin());
        user.setUserName(payEvent.getData().getCaUserId());
        user.setCaUserId(payEvent.getData().getCaUserId());
        user.setPushType("3");
        // The event's trade number becomes the CA order ID, while the event's own order ID is
        // passed separately to the push call.
        user.setCaOrderId(payEvent.getData().getTradeNo());
        security.pushCertOrderType(EnumAlgorithm.SM2, user, payEvent.getData().getOrderId());
    }

    /**
     * Private, so the only instance is the one held in the static field.
     */
    private CertManager() {
        security = SecurityFactory.createSecurity(EnumSecurityPlatform.SANWEI);
        // Registration lets onReceiveCreatePinEvent receive payment events; security is assigned
        // first so a delivered event finds the backend already set.
        EventBus.getDefault().register(this);

    }

    public static CertManager getInstance() {
        return instance;
    }

    /**
     * 设置CA平台配置参数
     *
     * @param platform              CA平台
     * @param iSecurityConfiguration CA配置
     */
    public void setPlatformConfig(EnumSecurityPlatform platform, PlatformConfig iSecurityConfiguration) {
        // Replaces any configuration stored earlier for the same platform.
        this.platformConfigs.put(platform, iSecurityConfiguration);
    }

    /**
     * Returns null for a platform that was never set.
     */
    public PlatformConfig getPlatformConfig(EnumSecurityPlatform platform) {
        return platformConfigs.get(platform);
    }

    public void onCertEventIgnored(String caId, String orderId, ISecurityResultHandler handler) {

    }

    /**
     * A null entry counts as false, so users never seen before are not applying.
     */
    private boolean isApplying(String caUserId) {
        Boolean flag = applyingFlags.get(caUserId);
        return flag == null ? false : flag;
    }

    /**
     * Stores rather than removes, so a finished user keeps a false entry in the shared map.
     */
    private void setApplying(String caUserId, boolean isApplying) {
        applyingFlags.put(caUserId, isApplying);
    }

    /**
     * 下载证书，包含证书判断，申请，写入
     *
     * @param caId 证书公司ID
     * @param orderId      支付订单号
     * @param handler      结果处理
     */
    public void applyCert(final String caId, final String orderId, final ISecurityResultHandler handler) {
        // The chain runs config, then token, then backend issuance, then server notification. A
        // failure at any stage goes to handler.onApplyCertComplete with success false, and success
        // is reported only after the server has accepted the issued certificates.
        readCaConfig(caId, new CertResultCallbackAdapter() {
            @Override
            public void onCaConfigComplete(String _caId, CACompany caCompany, String errorMsg) {
                super.onCaConfigComplete(_caId, caCompany, errorMsg);

                if (caCompany != null) {
                    getCAToken(_caId, orderId, new CertResultCallbackAdapter() {
                        @Override
                        public void onCaTokenComplete(CAToken caToken, List<UserCA> userCAs, String errorMsg) {
                            if (caToken != null) {
                                // The SecurityUser is built from the token, so the CA user ID used
                                // by the duplicate guard comes from the server response, not from
                                // the caller.
                                final SecurityUser user = buildSecurityUser(_caId, caToken);
                                // A second call for the same CA user while the first is still
                                // issuing fails at once with the in-progress message and leaves
                                // the first call's flag untouched.
                                if (isApplying(user.getCaUserId())) {
                                    LOG.warning(LogModule.SECURITY, "Apply cert failed, In the process of " +
                                            "application, you cannot repeat the application, user: [%s]", user);
                                    handler.onApplyCertComplete(false, "申请证书失败 [正在申请中，不能重复申请]", new ArrayList<Cert>());
                                    return;
                                }
                                // Set before the backend call and cleared in its completion
                                // callback, whether issuance succeeded or not.
                                setApplying(user.getCaUserId(), true);
                                // The backend decides which algorithms this caId gets, and all of
                                // them are issued in one applyCert call.
                                List<EnumAlgorithm> algorithms = security.getSupportAlgorithms(_caId);
                                // Validity in days is the company's years times 365; readCaConfig
                                // fixes indate at 1, giving 365 days, with no allowance for leap
                                // days.
                                int validDays = caCompany.getIndate() * 365;
                                security.applyCert(algorithms, user, validDays, new SecurityResultHandlerAdapter() {
                                    @Override
                                    public void onApplyCertComplete(boolean success, String errorMsg, List<Cert> certs) {
                                        super.onApplyCertComplete(success, errorMsg, certs);
                                        // Cleared before notifying the server, so a new
                                        // application for this user can start while the notify
                                        // request is still pending.
                                        setApplying(user.getCaUserId(), false);
                                        if (success) {
                                            // Certificates are reported to the server before the
                                            // caller is told; if notification fails, the caller
                                            // still receives the issued certs together with the
                                            // failure message.
                                            notifyCreateCA(orderId, certs, new CertResultCallbackAdapter() {
                                                @Override
                                                public void onNotifyCreateCAComplete(boolean success, String errorMsg) {
                                                    super.onNotifyCreateCAComplete(success, errorMsg);
                                                    try {
                                                        if (success) {
                                                            // An extra SM2 order push with type "5" is made only
                                                            // when the token is unpaid and caId equals the
                                                            // single literal shown, compared as one whole
                                                            // string.
                                                            if (!caToken.isPayStatus() && caId.equals("CA00001,CA00003")) {

                                                                // Same precondition as the payment handler: a
                                                                // SanWeiConfiguration must already be registered for
                                                                // SANWEI.
                                                                SanWeiConfiguration configuration = (SanWeiConfiguration) platformConfigs.get(EnumSecurityPlatform.SANWEI);

                                                                // This local user shadows the outer one; it is built
                                                                // with the company ID and takes its fields straight
                                                                // from the token.
                                                                SecurityUser user = new SecurityUser(configuration.getCompanyID());
                                                                user.setEnvsn(caToken.getEnvsn());
                                                                user.setPin(caToken.getPin());
                                                                user.setUserName(caToken.getCaUserId());
                                                                user.setCaUserId(caToken.getCaUserId());
                                                                user.setPushType("5");
                                                                user.setCaOrderId(caToken.getTradeNo());
                                                                // Pushed with the caller's orderId, while the
                                                                // token's trade number becomes the CA order ID.
                                                                security.pushCertOrderType(EnumAlgorithm.SM2, user, orderId);

                                                            }
                                                            // Success carries an empty message rather than null,
                                                            // unlike the success callback of notifyCreateCA
                                                            // itself.
                                                            handler.onApplyCertComplete(true, "", certs);
                                                        } else {
                                                            handler.onApplyCertComplete(false, errorMsg, certs);
                                                        }
                                                    } catch (Exception e) {
                                                        // Anything thrown by the push or by the handler is
                                                        // printed and dropped; if the push throws, the
                                                        // handler hears nothing for this call.
                                                        e.printStackTrace();

                                                    }
                                                }
                                            });
                                        } else {
                                            // Issuance failed: the backend's message and list pass
                                            // through unchanged, and the server is not notified.
                                            handler.onApplyCertComplete(false, errorMsg, certs);
                                        }
                                    }
                                });
                            } else {
                                // Token request failed; errorMsg already carries the formatted
                                // reason built in getCAToken.
                                handler.onApplyCertComplete(false, errorMsg, new ArrayList<Cert>());
                            }
                        }
                    });
                } else {
                    // Reached only when readCaConfig reports no company.
                    handler.onApplyCertComplete(false, errorMsg, new ArrayList<Cert>());
                }
            }
        });
    }

    /**
     * 通知创建证书
     *
     * @param orderId   订单ID
     * @param certInfos 证书信息
     * @param callback  结果回调
     */
    private void notifyCreateCA(final String orderId, List<Cert> certInfos,
                                final CertResultCallback callback) {
        // Posts issued certificates to the server's create-CA endpoint and reports through
        // onNotifyCreateCAComplete; applyCert and the modify, recover and renew flows all use it.
        LOG.info(LogModule.SECURITY, "Start notify create CA, orderId: [%s]", orderId);
        // The URL comes from a configuration obtained through a fresh SecurityFactory call for
        // SANWEI rather than from the security field.
        AbstractConfiguration configuration = (AbstractConfiguration) SecurityFactory.createSecurity
                (EnumSecurityPlatform.SANWEI).getConfiguration();
        String url = configuration.getNotifyCreateCAUrl();

        // Each Cert becomes one BSCertInfo entry, and the request body is the JSON of that
        // parameter object.
        NotifyCAParameter param = buildNotifyCAParameter(orderId, certInfos);
        String body = JsonUtils.toJson(param);

        LOG.info(LogModule.SECURITY, "上传证书通知参数：[%s]", body);

        // Asynchronous POST with retryCount(3); the policy below asks for another try whenever the
        // transport result is not Success.
        notifyCreateCARequest = new HttpRequest.HttpRequestBuilder()
                .url(url)
                .method(HttpMethod.HttpPost)
                .body(RequestBody.create(BodyFormat.JSON, body))
                .tag("notifyCreateCAApi")
                .retryCount(3)
                .retryPolicy(new RetryCondition() {
                    @Override
                    public boolean shouldRetry(HttpResponse response) {
                        // Only the transport result is checked here, so a delivered body with a
                        // non-zero code does not cause a retry.
                        return response.getResultCode() != ResultCode.Success;
                    }
                })
                .setAsync(true)
                .callback(new HttpCallback() {
                    // Success needs both a Success result and a JSON body whose integer code is 0;
                    // every other case, including a thrown exception, reports false with a message
                    // in the create-CA failure format.
                    @Override
                    public void onResponse(@NonNull HttpRequest request, @NonNull HttpResponse response) {
                        super.onResponse(request, response);

                        try {
                            LOG.info(LogModule.SECURITY, "领取证书Notify create CA success,response：" +
                                            "[%s], orderId: [%s]",
                                    response.getBody(), orderId);
                            if (response.getResultCode() == ResultCode.Success) {
                                // A null parse result is reported with the parse-failure text.
                                JSONObject obj = JSON.parseObject(response.getBody());
                                if (obj != null) {
                                    // If the body has no code field, the Integer is null and the
                                    // comparison below throws on unboxing, which the outer catch
                                    // turns into the unknown-error message.
                                    Integer code = obj.getInteger("code");
                                    String messge = obj.getString("message");
                                    // Success passes null as the message.
                                    if (code == 0) {
                                        callback.onNotifyCreateCAComplete(true, null);
                                    } else {
                                        callback.onNotifyCreateCAComplete(false, "" + String.format
                                                ("通知Server创建CA失败 [%s]", messge));
                                    }
                                } else {
                                    callback.onNotifyCreateCAComplete(false, "" + String.format
                                            ("通知Server创建CA失败 [%s]", "解析数据失败"));
                                }
                            } else {
                                // A blank transport error message is replaced by the unknown-error
                                // text before formatting.
                                String errorMsg = response.getErrorMsg();
                                errorMsg = String.format("通知Server创建CA失败 [%s]", StringUtils.isEmpty(errorMsg) ?
                                        "未知错误" : errorMsg);
                                LOG.warning(LogModule.SECURITY, "Notify create CA failed, orderId: [%s]," +
                                        " errorMsg: [%s]", orderId, errorMsg);
                                callback.onNotifyCreateCAComplete(false, errorMsg);
                            }
                        } catch (Exception e) {
                            // Any exception while handling the response is reported as a failure
                            // with the unknown-error text.
                            String errorMsg = String.format("通知Server创建CA失败 [%s]", "未知错误");
                            callback.onNotifyCreateCAComplete(false, errorMsg);
                        }
                    }
                }).build();

        // Sends the request; the result arrives later through the callback above.
        notifyCreateCARequest.execute();
    }

    /**
     * Copies the order ID and converts each Cert in list order; an empty list yields an empty
     * certInfos array, and a null list throws in the loop.
     */
    private NotifyCAParameter buildNotifyCAParameter(String orderId, List<Cert> certInfos) {
        NotifyCAParameter param = new NotifyCAParameter();
        param.setOrderId(orderId);
        // The list is created here so the loop can append to it through getCertInfos().
        param.setCertInfos(new ArrayList<NotifyCAParameter.BSCertInfo>());

        for (Cert tmp : certInfos) {
            NotifyCAParameter.BSCertInfo item = toBsCertInfo(tmp);
            param.getCertInfos().add(item);
        }
        return param;
    }

    /**
     * Maps one Cert field by field; the algorithm is sent both as its key length and as the
     * server-side enum.
     */
    private NotifyCAParameter.BSCertInfo toBsCertInfo(Cert tmp) {
        NotifyCAParameter.BSCertInfo item = new NotifyCAParameter.BSCertInfo();
        // getAlgorithm() must not return null, since its length is read before any conversion.
        item.setAlgorithmLength(tmp.getAlgorithm().getLength());
        item.setAlgorithmType(toCertAlgorithm(tmp.getAlgorithm()));
        item.setEncCert(tmp.getEncCert());
        item.setCertId(tmp.getCertId());
        item.setEncPrivate(tmp.getEncPrivate());
        item.setSignCert(tmp.getSignCert());
        return item;
    }

    /**
     * Translates the local algorithm enum into the one sent to the server, with SM2 becoming
     * SM2_256.
     */
    private EnumCertAlgorithm toCertAlgorithm(EnumAlgorithm algorithm) {
        EnumCertAlgorithm certAlgorithm = null;
        switch (algorithm) {
            case RSA_1024:
                certAlgorithm = EnumCertAlgorithm.RSA_1024;
                break;
            case RSA_2048:
                certAlgorithm = EnumCertAlgorithm.RSA_2048;
                break;
            case SM2:
                certAlgorithm = EnumCertAlgorithm.SM2_256;
                break;
            // Any other algorithm leaves the result null, so that entry goes out with no algorithm
            // type.
            default:
                break;
        }
        return certAlgorithm;
    }

    /**
     * 更新证书日期
     *
     * @param caId       CA ID
     * @param orderId           支付订单ID
     * @param envsn             设备序列号
     * @param envSnCode         硬件序列号
     * @param handler           回调
     */
    public void updateCertDate(final String caId, final String orderId, final String envsn, final String envSnCode, final ISecurityResultHandler handler) {
        // Renews validity: config, token, then a backend date update for every supported
        // algorithm, then server notification. A failure at any stage reaches
        // handler.onUpdateCertDateComplete with false and a null list.
        readCaConfig(caId, new CertResultCallbackAdapter() {
            @Override
            public void onCaConfigComplete(String _caId, final CACompany caCompany, String errorMsg) {
                super.onCaConfigComplete(_caId, caCompany, errorMsg);

                if (caCompany != null) {
                    getCAToken(_caId, orderId, new CertResultCallbackAdapter() {
                        @Override
                        public void onCaTokenComplete(CAToken caToken, List<UserCA> userCAs, String errorMsg) {
                            super.onCaTokenComplete(caToken, userCAs, errorMsg);
                            if (caToken != null) {
                                // getCAToken never passes a null list, so size() is safe; an empty
                                // list leaves no existing certificate to base the new date on, and
                                // the call fails.
                                if (userCAs.size() == 0) {
                                    LOG.warning(LogModule.SECURITY, "Update cert date failed, orderId: [%s]," +
                                            " errorMsg: [%s]", orderId, "更新证书日期失败 [userCAs不能为空]");
                                    handler.onUpdateCertDateComplete(false, "更新证书日期失败 [userCAs不能为空]", null);
                                } else {
                                    // The new end date derives from the latest existing
                                    // certificate end; see calculateRenewDate.
                                    final Date toTime = calculateRenewDate(userCAs);
                                    // Device serials from the caller replace the token values that
                                    // buildSecurityUser copied.
                                    SecurityUser user = buildSecurityUser(_caId, caToken);
                                    user.setEnvsn(envsn);
                                    user.setEnvSnCode(envSnCode);
                                    List<EnumAlgorithm> algorithms = security.getSupportAlgorithms(_caId);
                                    // The same toTime is used by the backend update and by the
                                    // server notification that follows.
                                    security.updateCertDate(algorithms, user, toTime, new SecurityResultHandlerAdapter() {
                                        @Override
                                        public void onUpdateCertDateComplete(boolean success, String errorMsg,
                                                                             final List<Cert> certInfos) {
                                            super.onUpdateCertDateComplete(success, errorMsg, certInfos);
                                            if (success) {
                                                // The date is sent as epoch milliseconds boxed into
                                                // a Long.
                                                notifyUpdateCADate(orderId, new Long(toTime.getTime()), certInfos, new CertResultCallbackAdapter() {
                                                    @Override
                                                    public void onNotifyUpdateCADateComplete(boolean success,
                                                                                             String errorMsg) {
                                                        super.onNotifyUpdateCADateComplete(success, errorMsg);
                                                        if (success) {
                                                            // On full success the handler gets the certificates
                                                            // returned by the backend.
                                                            handler.onUpdateCertDateComplete(true, null, certInfos);
                                                        } else {
                                                            handler.onUpdateCertDateComplete(false, errorMsg, null);
                                                        }
                                                    }
                                                });
                                            } else {
                                                // Backend update failed, so the server is not
                                                // notified.
                                                handler.onUpdateCertDateComplete(false, errorMsg, null);
                                            }
                                        }
                                    });
                                }
                            } else {
                                // Token request failed; the message is the formatted one from
                                // getCAToken.
                                handler.onUpdateCertDateComplete(false, errorMsg, null);
                            }
                        }

                        /**
                         * 计算下次证书续费日期
                         *
                         * @param userCAs 所属证书的证书列表
                         */
                        private Date calculateRenewDate(List<UserCA> userCAs) {
                            // The renew period comes from the company config, fixed at 1 by
                            // readCaConfig; DeviceInfo.addRenewDate decides how it is applied to
                            // the base date.
                            int month = caCompany.getRenewDate();
                            // Starting at 0 means that when every entry reports 0 or less, the
                            // base date is the epoch.
                            long time = 0;
                            // Keeps the largest toTime; for entries with toTime 1000 and 3000 the
                            // base is 3000.
                            for (UserCA tmp : userCAs) {
                                if (tmp.getToTime() > time) {
                                    // The cast narrows the value to long before it becomes the
                                    // Date's milliseconds.
                                    time = (long) tmp.getToTime();
                                }
                            }

                            // 以最晚的toTime为基础计算续费日期
                            return DeviceInfo.addRenewDate(new Date(time), month);
                        }
                    });
                } else {
                    handler.onUpdateCertDateComplete(false, errorMsg, null);
                }
            }
        });
    }

    /**
     * 通知更新证书有效期
     *
     * @param orderId   订单ID
     * @param toTime    证书更新后的有效日期
     * @param certInfos 证书信息
     * @param callback  回调
     */
    private void notifyUpdateCADate(final String orderId, final Long toTime, List<Cert> certInfos,
                                    final CertResultCallback callback) {
        // Posts the renewed certificates to the update-date endpoint; unlike notifyCreateCA,
        // success is decided by the transport result alone and the body is not inspected.
        LOG.info(LogModule.SECURITY, "Start notify update CA date, orderId: [%s], toTime: [%s]", orderId, toTime);
        // Same fresh configuration lookup as notifyCreateCA.
        AbstractConfiguration configuration = (AbstractConfiguration) SecurityFactory.createSecurity
                (EnumSecurityPlatform.SANWEI).getConfiguration();
        String url = configuration.getNotifyUpdateCADateUrl();

        // The body carries the order ID and certificates in the same shape as create
        // notifications.
        NotifyCAParameter param = buildNotifyCAParameter(orderId, certInfos);

        String body = JsonUtils.toJson(param);
        // Asynchronous POST, retried through the policy below while the result is not Success.
        notifyUpdateCARequest = new HttpRequest.HttpRequestBuilder()
                .url(url)
                .method(HttpMethod.HttpPost)
                .body(RequestBody.create(BodyFormat.JSON, body))
                .tag("notifyUpdateCAExpireDateApi")
                .retryCount(3)
                .setAsync(true)
                .retryPolicy(new RetryCondition() {
                    @Override
                    public boolean shouldRetry(HttpResponse response) {
                        return response.getResultCode() != ResultCode.Success;
                    }
                })
                .callback(new HttpCallback() {
                    @Override
                    public void onResponse(@NonNull HttpRequest request, @NonNull HttpResponse response) {
                        super.onResponse(request, response);
                        try {
                            // Success passes null as the message.
                            if (response.getResultCode() == ResultCode.Success) {
                                LOG.info(LogModule.SECURITY, "Notify update CA date success, orderId: [%s]", orderId);
                                callback.onNotifyUpdateCADateComplete(true, null);
                            } else {
                                String errorMsg = response.getErrorMsg();
                                errorMsg = String.format("通知Server更新CA日期失败 [%s]", StringUtils.isEmpty(errorMsg) ?
                                        "未知错误" : errorMsg);
                                LOG.warning(LogModule.SECURITY, "Notify update CA date failed, orderId:" +
                                        " [%s], errorMsg: [%s]", orderId, errorMsg);
                                callback.onNotifyUpdateCADateComplete(false, errorMsg);
                            }
                        } catch (Exception e) {
                            // Exceptions fall back to the transport error message, or to the
                            // unknown-error text when that is blank.
                            String errorMsg = response.getErrorMsg();
                            errorMsg = String.format("通知Server更新CA日期失败 [%s]", StringUtils.isEmpty(errorMsg) ?
                                    "未知错误" : errorMsg);
                            LOG.warning(LogModule.SECURITY, "Notify update CA date failed, orderId:" +
                                    " [%s], errorMsg: [%s]", orderId, errorMsg);
                            callback.onNotifyUpdateCADateComplete(false, errorMsg);
                        }
                    }
                }).build();

        // Sends the request; completion arrives later in the callback.
        notifyUpdateCARequest.execute();
    }

    /**
     * 证书签名，同sign
     */
    public void signature(EnumAlgorithm algorithm, SecurityUser user, String signatureText,
                          boolean withSignCertBase64, ISecurityResultHandler handler) {
        // Takes the same parameters as sign and simply forwards to it.
        sign(algorithm, user, signatureText, withSignCertBase64, handler);
    }

    /**
     * 证书签名
     *
     * @param algorithm          加密算法
     * @param user               用户登录信息
     * @param signatureText      需要签名的数据
     * @param withSignCertBase64 签名后是否需要附带签名证书
     * @param handler            接口调用结果回调
     */
    public void sign(EnumAlgorithm algorithm, SecurityUser user, String signatureText,
                     boolean withSignCertBase64, ISecurityResultHandler handler) {
        // Passes straight through; the result reaches handler from the backend.
        security.signature(algorithm, user, signatureText, withSignCertBase64, handler);
    }

    /**
     * 验证签名数据
     *
     * @param algorithm     加密算法
     * @param user          用户登录信息
     * @param sourceText    原文数据
     * @param signatureText 签名数据
     * @param hasCert       导入证书
     * @param handler       接口调用结果回调
     */
    public void verifySignature(EnumAlgorithm algorithm, SecurityUser user, String sourceText,
                                String signatureText, boolean hasCert, ISecurityResultHandler handler) {
        // Direct delegation, with hasCert forwarded as given.
        security.verifySignature(algorithm, user, sourceText, signatureText, hasCert, handler);

    }

    /**
     * 非对称加密解密
     *
     * @param caId   公司Id
     * @param algorithm     加密算法
     * @param user          用户登录信息
     * @param encryptedText encryptedText 已加密数据，即密文
     * @param handler       接口调用结果回调
     */
    public void asyDecrypt(String caId, final EnumAlgorithm algorithm, final SecurityUser user, final String encryptedText,
                           final ISecurityResultHandler handler) {
        // Looks up the user's certificate for this algorithm first, because the backend decrypt
        // call takes the certificate found.
        security.queryCert(algorithm, user, new SecurityResultHandlerAdapter() {
            @Override
            public void onQueryCertComplete(EnumExistStatus result, String errorMsg, Cert certInfo) {
                super.onQueryCertComplete(result, errorMsg, certInfo);

                // Only EXIST proceeds; NOT_EXIST, UNKNOWN and EXCEPTION report failure with the
                // query's message.
                if (result == EnumExistStatus.EXIST) {
                    security.asyDecryptData(algorithm, user, encryptedText, certInfo, handler);
                } else {
                    // Failure returns an empty decrypted text and echoes the original ciphertext.
                    handler.onASYDecryptDataComplete(false, errorMsg, "", encryptedText);
                }
            }
        });
    }

    /**
     * 批量解密，同batchDecrypt
     */
    public void batchDecryptDatas(String caId, EnumAlgorithm algorithm, SecurityUser user, List<String> encryptedText,
                                  ISecurityResultHandler handler) {
        // Forwards to batchDecrypt with the same arguments.
        batchDecrypt(caId, algorithm, user, encryptedText, handler);
    }

    /**
     * 批量解密
     *
     * @param caId          公司Id
     * @param algorithm     加密算法
     * @param user          用户登录信息
     * @param encryptedText encryptedText 已加密数据，即密文
     * @param handler       接口调用结果回调
     */
    public void batchDecrypt(String caId, final EnumAlgorithm algorithm, final SecurityUser user, final List<String> encryptedText, final ISecurityResultHandler handler) {

        // Start time for the cost figure logged when the last item finishes.
        final long beginTime = System.currentTimeMillis();

        // Results from every path go into this one list; on the decrypt path entries are added in
        // the order callbacks arrive.
        final List<DecryptResult> decryptedList = new ArrayList<>();

        // The config supplies keySize and encModel, the private key is fetched once, and then each
        // ciphertext is decrypted with that same key.
        readCaConfig(caId, new CertResultCallbackAdapter() {

            @Override
            public void onCaConfigComplete(final String caId, CACompany caCompany, String errorMsg) {
                super.onCaConfigComplete(caId, caCompany, errorMsg);

                if (caCompany != null) {
                    // Both values come from readCaConfig's fixed settings and are passed unchanged
                    // to the backend.
                    final int keySize = caCompany.getAndroidSymKeyType();
                    final int encModel = caCompany.getAndroidEncModel();

                    // One key query serves the whole batch instead of one query per ciphertext.
                    security.queryEncPrivateKey(algorithm, user, keySize, encModel, new SecurityResultHandlerAdapter() {
                        @Override
                        public void onQueryEncPrivateKey(boolean success, String errorMsg, final String encPrivateKey) {
                            super.onQueryEncPrivateKey(success, errorMsg, encPrivateKey);
                            if (success) {
                                // success starts true and turns false on any failed item; errorMsg
                                // keeps the message of the last failure to arrive.
                                final ResultHolder holder = new ResultHolder();
                                // Fixed before the loop so the last callback can tell when every
                                // item is done.
                                final int totalCount = encryptedText.size();
                                // One-element array because anonymous classes can only capture
                                // effectively final locals; the array lets the callbacks increment
                                // a shared count.
                                final int[] completeCount = {0};
                                // An empty batch reports at once with success true, a null message
                                // and an empty list, and the loop below then does nothing.
                                if (totalCount == 0) {
                                    handler.onBatchDecryptDatasComplete(holder.success, holder.errorMsg, decryptedList);
                                }

                                // The loop variable shadows the list parameter, so inside the loop
                                // encryptedText is one ciphertext.
                                for (final String encryptedText : encryptedText) {
                                    security.privateKeyDecryptData(algorithm, encPrivateKey, encryptedText, new SecurityResultHandlerAdapter() {

                                        @Override
                                        public boolean isCanceled() {
                                            // Each item reports cancellation exactly as the
                                            // caller's handler does.
                                            return handler.isCanceled();
                                        }

                                        @Override
                                        public void onDecryptDataComplete(boolean _success, String _errorMsg,
                                                                          final String decryptData) {
                                            super.onDecryptDataComplete(_success, _errorMsg, decryptData);
                                            // Counted before the result is recorded, so the check
                                            // below already includes this item.
                                            completeCount[0]++;
                                            // A failed item still adds its result, with its error
                                            // message and whatever decryptData came back.
                                            if (!_success) {
                                                holder.success = false;
                                                holder.errorMsg = _errorMsg;
                                            }

                                            // Pairs each ciphertext with its plaintext and message
                                            // so callers can match results without relying on
                                            // order.
                                            decryptedList.add(new DecryptResult(encryptedText, decryptData, _errorMsg));
                                            // Only the callback that brings the count to
                                            // totalCount reports; with 3 items, the third
                                            // completion calls the handler once.
                                            if (completeCount[0] >= totalCount) {
                                                long costTime = System.currentTimeMillis() - beginTime;
                                                LOG.info(LogModule.SECURITY, "All data is decrypted, caId: [%s], " +
                                                                "algorithm: [%s], user: [%s], totalCount: [%s], costTime: [%s]",
                                                        caId, algorithm, user, totalCount, costTime);
                                                handler.onBatchDecryptDatasComplete(holder.success, holder.errorMsg, decryptedList);
                                            } else {
                                                LOG.info(LogModule.SECURITY, "Batch decrypt, caId: [%s], " +
                                                                "algorithm: [%s], user: [%s], totalCount: [%s], completeCount: [%s]",
                                                        caId, algorithm, user, totalCount, completeCount[0]);
                                            }
                                        }
                                    });
                                }
                            } else {
                                // Key query failed: every ciphertext gets a result with null
                                // plaintext and the key error, and the batch reports false.
                                for (String encryptedText : encryptedText) {
                                    decryptedList.add(new DecryptResult(encryptedText, null, errorMsg));
                                }
                                handler.onBatchDecryptDatasComplete(false, errorMsg, decryptedList);
                            }
                        }
                    });
                } else {
                    // No company config: the same per-item failure list as a failed key query.
                    for (String encryptedText : encryptedText) {
                        decryptedList.add(new DecryptResult(encryptedText, null, errorMsg));
                    }
                    handler.onBatchDecryptDatasComplete(false, errorMsg, decryptedList);
                }
            }
        });


    }

    /**
     * Mutable outcome shared by the callbacks of one call; batchDecrypt uses success and errorMsg,
     * and queryCerts uses status and errorMsg.
     */
    private static class ResultHolder {
        /**
         * Optimistic start; only a failure sets it to false.
         */
        private boolean success = true;
        private String errorMsg;
        /**
         * Starts at EXIST, so a query in which every algorithm is found reports EXIST.
         */
        private EnumExistStatus status = EnumExistStatus.EXIST;
    }

    /**
     * 非对称解密
     *
     * @param caId   公司Id
     * @param algorithm     算法
     * @param user          用户登录信息
     * @param encryptedText 加密电子信封
     * @param handler       接口调用结果回调
     */
    public void decryptData(String caId, final EnumAlgorithm algorithm, final SecurityUser user,
                            final String encryptedText, final ISecurityResultHandler handler) {

        // Fetches the fixed config, then lets the backend decrypt with its key size and mode; the
        // result arrives in handler.onDecryptDataComplete.
        readCaConfig(caId, new CertResultCallbackAdapter() {
            @Override
            public void onCaConfigComplete(String caId, CACompany caCompany, String errorMsg) {
                super.onCaConfigComplete(caId, caCompany, errorMsg);
                if (caCompany != null) {
                    int keySize = caCompany.getAndroidSymKeyType();
                    int encModel = caCompany.getAndroidEncModel();
                    // The caller's handler is passed on, so the backend reports directly to the
                    // caller.
                    security.decryptData(algorithm, user, keySize, encModel, encryptedText, handler);
                } else {
                    // Failure reports a null plaintext.
                    handler.onDecryptDataComplete(false, errorMsg, null);
                }
            }
        });

    }

    /**
     * 非对称解密数字信封数据
     *
     * @param caId   CA公司ID
     * @param algorithm          算法
     * @param user               用户登录信息
     * @param aesModel           AES加密模式
     * @param encEnvelopeEncoded 加密电子信封
     * @param encodedData        Base64编码加密数据
     * @param handler            接口调用结果回调
     */
    public void decryptDigitalEnvelopeAndData(String caId, final EnumAlgorithm algorithm, final SecurityUser user,
                                              final EnumAESModel aesModel,
                                              final String encEnvelopeEncoded,
                                              final String encodedData,
                                              final ISecurityResultHandler handler) {
        // Two stages: the envelope is decrypted asymmetrically, and its plaintext then serves as
        // the AES key for encodedData.
        decryptData(caId, algorithm, user, encEnvelopeEncoded, new SecurityResultHandlerAdapter() {
            @Override
            public void onDecryptDataComplete(boolean success, String errorMsg, String decryptData) {
                super.onDecryptDataComplete(success, errorMsg, decryptData);
                if (success) {
                    // Synchronous AES decryption on whichever thread delivered the envelope
                    // result.
                    byte[] bytes = decryptDataWithAES(aesModel, decryptData, encodedData);
                    String plainText = null;
                    if (bytes != null && bytes.length > 0) {
                        // Bytes become a hex string of two characters per byte, so a 16-byte
                        // result gives 32 characters.
                        plainText = HashUtils.toHexString(bytes);
                    }

                    // Null or zero-length AES output leaves plainText null and is reported as a
                    // decryption failure.
                    if (StringUtils.isNotEmpty(plainText)) {
                        // Success returns the envelope plaintext, which was the AES key, together
                        // with the hex data.
                        handler.onDecryptDigitalEnvelopeAndDataComplete(true, errorMsg, decryptData, plainText);
                    } else {
                        // Failure returns empty strings rather than nulls for both values.
                        handler.onDecryptDigitalEnvelopeAndDataComplete(false, "解密数据失败", "", "");
                    }
                } else {
                    handler.onDecryptDigitalEnvelopeAndDataComplete(false, errorMsg, "", "");
                }

            }
        });
    }

    /**
     * 非对称加密
     *
     * @param algorithm      algorithm
     * @param user           用户登录信息
     * @param plainTextBytes 明文数据
     * @param handler        接口调用结果回调
     */
    public void encData(EnumAlgorithm algorithm, SecurityUser user, String plainTextBytes, ISecurityResultHandler handler) {
        // Direct delegation to the backend.
        security.encData(algorithm, user, plainTextBytes, handler);
    }

    /**
     * 查询证书状态
     *
     * @param users   用户信息
     * @param handler 接口调用结果回调
     */
    public void queryCertStatus(List<SecurityUser> users, final ISecurityResultHandler handler) {
        // Collects one GetCertStatusResult per user in the order queries complete, and reports
        // once all of them have finished.
        final List<GetCertStatusResult> results = new ArrayList<>();
        final int total = users.size();
        // One-element array so the callbacks can share a mutable counter.
        final int[] index = {0};
        // An empty user list reports an empty result at once, and the loop does nothing.
        if (total == 0) {
            handler.onQueryCertStatusComplete(results);
        }
        for (final SecurityUser user : users) {
            // Only SM2 is checked for each user.
            queryCerts(new EnumAlgorithm[]{EnumAlgorithm.SM2}, user, new SecurityResultHandlerAdapter() {
                @Override
                public void onQueryCertsComplete(EnumExistStatus result, String errorMsg, List<Cert> certList) {
                    super.onQueryCertsComplete(result, errorMsg, certList);
                    GetCertStatusResult certStatusRetuslt = null;
                    // Date check from the user's own nowDate and toTime strings; blank or
                    // unparseable values count as valid.
                    boolean cacertStatus = isTimeOrderValid(user.getNowDate(), user.getToTime());
                    LOG.info(LogModule.SECURITY, "是否过期", "" + cacertStatus);

                    // Chooses the message by existence status; buildCertStatusResult then
                    // overrides it for expired or missing certificates.
                    switch (result) {
                        case EXIST:
                            certStatusRetuslt = buildCertStatusResult(result, cacertStatus, user, "有效");
                            break;

                        case UNKNOWN:
                        case EXCEPTION:

                            certStatusRetuslt = buildCertStatusResult(result, cacertStatus, user, "无效 (查询失败)");
                            break;
                        case NOT_EXIST:
                            certStatusRetuslt = buildCertStatusResult(result, cacertStatus, user, "无效 (用户更换手机设备," +
                                    "导致无法获取原设备中的密钥)");
                            break;
                        default:
                            break;
                    }
                    // An EXIST result whose message differs from the valid text is re-marked MORE,
                    // as happens when the date check above failed and the expired message was
                    // used.
                    if (result == EnumExistStatus.EXIST && !certStatusRetuslt.getErrorMsg().equals("有效")) {
                        certStatusRetuslt.setStatus(EnumExistStatus.MORE);
                    }
                    results.add(certStatusRetuslt);
                    // The handler fires when the count reaches the user count; with 2 users, the
                    // second completion reports.
                    index[0]++;
                    if (index[0] >= total) {
                        handler.onQueryCertStatusComplete(results);
                        LOG.info(LogModule.SECURITY, "Query cert status, results: [%s]",
                                JsonUtils.toJson(results));
                    }
                }
            });
        }
    }

    @NonNull
    private GetCertStatusResult buildCertStatusResult(EnumExistStatus result, boolean cacertStatus, SecurityUser user, String message) {
        // Expiry takes precedence: an expired certificate gets the expired message whatever its
        // status, and a missing one with valid dates gets a fixed device-change message instead of
        // the one passed in.
        GetCertStatusResult certStatusRetuslt = new GetCertStatusResult(user.getCaUserId(), result, message);

        if (!cacertStatus) {
            certStatusRetuslt =
                    new GetCertStatusResult(user.getCaUserId(), result, "无效 (证书过期)");
        } else if (result == EnumExistStatus.NOT_EXIST) {
            certStatusRetuslt =
                    new GetCertStatusResult(user.getCaUserId(), EnumExistStatus.NOT_EXIST,
                            " 无效 (设备更换，无法获取原证书密钥)");
        }
        return certStatusRetuslt;
    }

    /**
     * 判断两个日期是否有序：endTime早于begTime时返回false，其余情况（含空值或解析失败）返回true
     */
    public boolean isTimeOrderValid(String begTime, String endTime) {
        // Either value blank means there is nothing to compare, so the order is treated as valid.
        if (CharSequenceUtils.isEmpty(begTime) || CharSequenceUtils.isEmpty(endTime)) {
            return true;
        }
        // A new formatter on each call, since SimpleDateFormat keeps mutable parse state and must
        // not be shared across threads.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            Date begDate = format.parse(begTime);
            Date endDate = format.parse(endTime);

            LOG.info(LogModule.SECURITY, "系统时间", begDate.getTime() + "::" + endDate.getTime() + "::");

            // Only a strictly earlier end is invalid and equal times count as valid; an end one
            // second before the begin returns false.
            if (endDate.getTime() < begDate.getTime()) {

                return false;
            }
        } catch (ParseException e) {
            // A parse failure is printed and falls through to true.
            e.printStackTrace();
        }

        // Reached for valid order and for parse failures alike.
        return true;
    }

    /**
     * 查询证书是否存在
     *
     * @param algorithms 加密算法
     * @param user       用户证书数据
     * @param handler    结果回调
     */
    public void queryCerts(EnumAlgorithm[] algorithms, SecurityUser user, final ISecurityResultHandler handler) {
        // Runs one backend query per algorithm and reports once every query has answered.
        int count = algorithms.length;
        // Mutable counter captured by every callback.
        final int[] complete = {0};
        // Shared outcome for this call; see ResultHolder.
        final ResultHolder holder = new ResultHolder();
        final List<Cert> certInfos = new ArrayList<>();
        for (EnumAlgorithm algorithm : algorithms) {
            security.queryCert(algorithm, user, new SecurityResultHandlerAdapter() {
                @Override
                public void onQueryCertComplete(EnumExistStatus result, String errorMsg, Cert certInfo) {
                    super.onQueryCertComplete(result, errorMsg, certInfo);

                    complete[0]++;
                    // Found certificates are collected; any other result overwrites the shared
                    // status and message, so the last non-EXIST answer wins.
                    if (result == EnumExistStatus.EXIST) {
                        certInfos.add(certInfo);
                    } else {
                        holder.status = result;
                        holder.errorMsg = errorMsg;
                    }

                    // Reports once, when the last answer arrives; an empty algorithm array starts
                    // no query, so the handler is never called.
                    if (complete[0] >= count) {
                        handler.onQueryCertsComplete(holder.status, holder.errorMsg, certInfos);
                    }
                }
            });
        }
        
    }

    /**
     * AES加密
     *
     * @param model  AES模式
     * @param key    秘钥
     * @param enData 加密的数据
     */
    public byte[] encDataWithAES(final EnumAESModel model, final String key, final String enData) {
        // Synchronous; returns whatever the backend produces.
        return security.encDataWithAES(model, key, enData);
    }


    /**
     * AES解密
     *
     * @param model  AES模式
     * @param key    秘钥
     * @param enData 解密的数据
     */
    public byte[] decryptDataWithAES(final EnumAESModel model, final String key, final String enData) {
        // Synchronous; decryptDigitalEnvelopeAndData treats a null or empty result as failure.
        return security.decryptDataWithAES(model, key, enData);
    }

    /**
     * AES解密
     *
     * @param model   AES模式
     * @param key     秘钥
     * @param enBytes 解密的数据
     * @param handler 接口回调
     */
    @SuppressLint("StaticFieldLeak")
    public void decryptBytesWithAES(final EnumAESModel model, final String key, final byte[] enBytes,
                                    final ISecurityResultHandler handler) {
        // Runs the byte decryption on the backend's decrypt executor and reports on the main
        // thread through onPostExecute; the lint suppression covers the anonymous task holding a
        // reference to this object.
        AsyncTask<Void, Void, byte[]> async = new AsyncTask<Void, Void, byte[]>() {
            @Override
            protected byte[] doInBackground(Void... params) {
                // Runs off the main thread, so a slow decryption does not block the UI.
                return security.decryptByteDataWithAES(model, key, enBytes);
            }

            @Override
            protected void onPostExecute(byte[] decBytes) {
                super.onPostExecute(decBytes);
                // Null or empty output counts as failure; the bytes are passed on either way.
                boolean success = decBytes != null && decBytes.length > 0;
                handler.onDecryptDataWithAESComplete(success, success ? "" : "AES解密失败", decBytes);
            }
        };
        // executeOnExecutor uses the backend's executor instead of the default one that execute()
        // would use.
        async.executeOnExecutor(security.getDecryptExecutor());
    }

    /**
     * 数据写入文件后，通过该接口进行AES解密
     *
     * @param model   AES模式
     * @param key     大数据文件密钥
     * @param enFile  已加密的大数据文件
     * @param deFile  解密后的文件
     * @param handler 回调接口
     */
    @SuppressLint("StaticFieldLeak")
    public void decryptFileWithAES(final EnumAESModel model, final String key, final File enFile, final File deFile,
                                   final ISecurityResultHandler handler) {
        // Reads, decrypts and writes the file in the background, then reports on the main thread.
        AsyncTask<Void, Void, File> async = new AsyncTask<Void, Void, File>() {
            @Override
            protected File doInBackground(Void... params) {
                File target = null;
                // The whole encrypted file is read into memory at once.
                byte[] enBytes = FileUtils.readBytes(enFile);

                // Nothing read means no target file, which is reported as failure.
                if (enBytes != null && enBytes.length > 0) {
                    byte[] decBytes = security.decryptByteDataWithAES(model, key, enBytes);
                    if (decBytes != null && decBytes.length > 0) {
                        // Success needs both a true write result and the output file existing
                        // afterwards.
                        if (FileUtils.writeBytes(decBytes, deFile.getAbsolutePath()) && deFile.exists()) {
                            target = deFile;
                        }
                    }
                }
                return target;
            }

            @Override
            protected void onPostExecute(File deFile) {
                super.onPostExecute(deFile);
                // The parameter shadows the outer deFile; null means some step failed, without
                // saying which one.
                if (deFile != null) {
                    handler.onDecryptFileWithAESComplete(true, "", deFile);
                } else {
                    handler.onDecryptFileWithAESComplete(false, "解密失败", null);
                }
            }
        };
        async.executeOnExecutor(security.getDecryptExecutor());
    }

    /**
     * 生成CA公司配置信息（固定参数）
     *
     * @param caId     CA公司ID
     * @param callback 结果回调
     */
    private void readCaConfig(String caId, final CertResultCallback callback) {
        // Builds a CACompany from fixed values and calls back synchronously on the caller's thread
        // before returning; it never reports an error.
        LOG.info(LogModule.SECURITY, "Start read config, caId: [%s]", caId);


        CACompany caConfig = new CACompany();
        caConfig.setCaId(caId);
        // Both Android settings are fixed here and feed decryptData and batchDecrypt.
        caConfig.setAndroidEncModel(48);
        caConfig.setAndroidSymKeyType(65);
        // indate 1 gives applyCert 365 valid days, and renewDate 1 is the period updateCertDate
        // adds.
        caConfig.setIndate(1);
        caConfig.setRenewDate(1);

        LOG.info(LogModule.SECURITY, "Read config success, caId: [%s], caCompany: [%s]", caId, caConfig);
        // The callback runs before this method returns, so the caller's next step starts on the
        // same thread.
        callback.onCaConfigComplete(caId, caConfig, null);
    }

    /**
     * Looks up a company in config text read through ConfigManager: empty input yields null, parse
     * errors yield null, and missing config text triggers a config request and yields null for
     * this call.
     */
    private CACompany findCompany(String caCompany) {
        if (CharSequenceUtils.isEmpty(caCompany)) return null;
        AbstractConfiguration configuration = (AbstractConfiguration) SecurityFactory.
                createSecurity(EnumSecurityPlatform.SANWEI).getConfiguration();
        // The config key name comes from the SANWEI configuration.
        String key = configuration.getCaConfigName();
        String config = ConfigManager.getInstance().readConfigText(key);

        if (StringUtils.isNotEmpty(config)) {
            try {
                JSONObject obj = JSON.parseObject(config);
                if (obj != null) {
                    CAConfig caConfig = JsonUtils.parseObject(obj.toString(), CAConfig.class);
                    // Null when the CAConfig cannot be built; otherwise whatever findCATicket
                    // returns for the name.
                    if (caConfig != null) return caConfig.findCATicket(caCompany);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Asks ConfigManager for configuration when none is stored; this call still returns
            // null.
            ConfigManager.getInstance().requestVersionConfig();
        }
        return null;
    }

    /**
     * 获取CAToken，用于调用证书相关接口
     *
     * @param caId 公司Id
     * @param callback 结果回调
     */
    private void getCAToken(String caId, final String orderId, final CertResultCallback callback) {
        // The session token goes both into the request body and into the Authorization header.
        String accessToken = UserSession.getAuthToken();
        LOG.info(LogModule.SECURITY, "Start get CAToken, orderId: [%s]", orderId);

        // URL from a freshly obtained SANWEI configuration.
        AbstractConfiguration configuration = (AbstractConfiguration) SecurityFactory.createSecurity
                (EnumSecurityPlatform.SANWEI).getConfiguration();
        String url = configuration.getCaTokenUrl();

        GetCATokenParameter param = new GetCATokenParameter(orderId, accessToken, caId);

        String body = JsonUtils.toJson(param);
        // Asynchronous POST with no retry policy, unlike the notify requests.
        caTokenRequest = new HttpRequest.HttpRequestBuilder()
                .url(url)
                .method(HttpMethod.HttpPost)
                .body(RequestBody.create(BodyFormat.JSON, body))
                .tag("getCATokenApi")
                .setAsync(true)
                .addHeader("Authorization", accessToken)
                .callback(new HttpCallback() {
                    @Override
                    public void onResponse(@NonNull HttpRequest request, @NonNull HttpResponse response) {
                        super.onResponse(request, response);
                        try {

                            LOG.info("caToken返回", "" + response.getResultCode());
                            List<UserCA> userCACaToken = null;
                            CAToken caToken = null;
                            // Parsing is attempted only for a Success result with a non-empty
                            // body, and the JSON is read from rawString.
                            if (response.getResultCode() == ResultCode.Success && StringUtils.isNotEmpty(response.getBody())) {
                                try {
                                    // Parse errors are printed and leave caToken null, which the
                                    // check below turns into a failure.
                                    JSONObject objPin = JSON.parseObject(response.rawString);
                                    // The token sits under data, while userCAList is a separate
                                    // top-level field read as text and parsed into UserCA objects.
                                    caToken = objPin.getObject("data", CAToken.class);
                                    String userCaList = objPin.getString("userCAList");
                                    if (StringUtils.isNotEmpty(userCaList)) {
                                        userCACaToken = JSON.parseArray(userCaList, UserCA.class);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                            // A token without a PIN counts as failure even when the request itself
                            // succeeded.
                            if (caToken != null && StringUtils.isNotEmpty(caToken.getPin())) {
                                LOG.info(LogModule.SECURITY, "Get CAToken success, orderId: [%s], caToken: [%s]", orderId, caToken);
                                // Callers always get a list, empty when the field was absent.
                                List<UserCA> userCAs = userCACaToken == null ? new ArrayList<UserCA>() : userCACaToken;
                                callback.onCaTokenComplete(caToken, userCAs, null);
                            } else {
                                String errorMsg = response.getErrorMsg();
                                // A parsed token with an empty PIN gets its own message instead of
                                // the transport error.
                                if (caToken != null && StringUtils.isEmpty(caToken.getPin())) {
                                    errorMsg = "CA证书密码为空";
                                }
                                // Blank messages become the unknown-error text; every failure
                                // passes a null token and an empty list.
                                errorMsg = String.format("获取CAToken失败 [%s]", StringUtils.isEmpty(errorMsg) ? "未知错误" : errorMsg);
                                LOG.warning(LogModule.SECURITY, "Get CAToken failed, orderId: [%s], errorMsg: [%s]", orderId, errorMsg);
                                callback.onCaTokenComplete(null, new ArrayList<UserCA>(), errorMsg);
                            }
                        } catch (Exception e) {
                            // Exceptions while handling the response end in the same failure
                            // shape.
                            String errorMsg = response.getErrorMsg();
                            errorMsg = String.format("获取CAToken失败 [%s]", StringUtils.isEmpty(errorMsg) ? "未知错误" : errorMsg);
                            LOG.warning(LogModule.SECURITY, "Get CAToken failed, orderId: [%s], errorMsg: [%s]", orderId, errorMsg);
                            callback.onCaTokenComplete(null, new ArrayList<UserCA>(), errorMsg);
                        }
                    }
                }).build();

        // Sends the request; the result arrives later in onResponse.
        caTokenRequest.execute();
    }

    /**
     * 创建证书申请订单，同applyCertOrder
     */
    public void createApplyCertOrder(boolean isUnit, String caId, EnumAlgorithm algorithm, String orderId,
                                     InvoiceTitle invoiceTitle, ISecurityResultHandler handler) {
        // Same parameters as applyCertOrder, to which it forwards.
        applyCertOrder(isUnit, caId, algorithm, orderId, invoiceTitle, handler);
    }

    /**
     * 创建证书申请订单接口
     * <p>该接口，创建证书申请订单，不下载证书。
     *
     * @param isUnit       是否企业用户
     * @param caId 公司ID
     * @param algorithm    算法
     * @param orderId      商户平台订单号
     * @param invoiceTitle 发票数据
     * @param handler      回调
     */
    public void applyCertOrder(final boolean isUnit, final String caId, final EnumAlgorithm algorithm, final String orderId,
                               final InvoiceTitle invoiceTitle, final ISecurityResultHandler handler) {

        // Creates an order without downloading a certificate: token, backend order creation, then
        // server order notification. Codes are strings: "0" for success, "1" for failures raised
        // here, and backend codes passed through otherwise.
        getCAToken(caId, orderId, new CertResultCallbackAdapter() {
            @Override
            public void onCaTokenComplete(CAToken caToken, List<UserCA> userCAs, String errorMsg) {
                super.onCaTokenComplete(caToken, userCAs, errorMsg);

                if (caToken != null) {
                    // isUnit from the caller is added on top of the token-built user.
                    SecurityUser user = buildSecurityUser(caId, caToken);
                    user.setUnit(isUnit);

                    security.createApplyCertOrder(caToken, algorithm, user, orderId, invoiceTitle,
                            new SecurityResultHandlerAdapter() {
                                @Override
                                public void onCreateApplyCertOrderComplete(String code, String message, final CertOrder result) {
                                    super.onCreateApplyCertOrderComplete(code, message, result);

                                    // Only backend code "0" goes on to notify the server.
                                    if ("0".equals(code)) {
                                        // The server is told with type "apply"; invoiceTitle must
                                        // be non-null because notifyCreateOrder reads its email.
                                        notifyCreateOrder("apply", orderId, result, invoiceTitle, new CertResultCallbackAdapter() {
                                            @Override
                                            public void onNotifyCreateOrderComplete(boolean success, String errorMsg) {
                                                super.onNotifyCreateOrderComplete(success, errorMsg);
                                                if (success) {
                                                    // Success returns the backend's order object once
                                                    // the server has accepted it.
                                                    handler.onCreateApplyCertOrderComplete("0", "", result);
                                                } else {
                                                    handler.onCreateApplyCertOrderComplete("1", errorMsg, null);
                                                }
                                            }
                                        });
                                    } else {
                                        // A backend failure passes its own code and message
                                        // through.
                                        handler.onCreateApplyCertOrderComplete(code, message, null);
                                    }
                                }
                            });
                } else {
                    // Token request failed; reported with code "1".
                    handler.onCreateApplyCertOrderComplete("1", errorMsg, null);
                }
            }
        });
    }

    /**
     * 创建变更证书订单，同modifyCert
     */
    public void createModifyCertOrder(boolean isUnit, String caId, String modifyType, EnumAlgorithm algorithm,
                                      String orderId, InvoiceTitle invoiceTitle, String certId, String endTime,
                                      String extInfo, ISecurityResultHandler handler) {
        // Forwards to modifyCert unchanged.
        modifyCert(isUnit, caId, modifyType, algorithm, orderId, invoiceTitle, certId, endTime, extInfo, handler);
    }

    /**
     * 变更证书
     *
     * @param isUnit        是否企业用户
     * @param caId  公司ID
     * @param modifyType    变更证书类型
     * @param algorithm     算法
     * @param orderId       订单号
     * @param invoiceTitle  发票数据
     * @param certId        证书id
     * @param endTime       证书截至时间
     * @param extInfo       扩展字段
     * @param handler       回调
     */
    public void modifyCert(final boolean isUnit, String caId, final String modifyType, final EnumAlgorithm algorithm,
                           final String orderId, final InvoiceTitle invoiceTitle, final String certId, final String endTime,
                           final String extInfo, final ISecurityResultHandler handler) {
        // Token, backend modify order, then notifyCreateCA with the certificate the backend
        // returned; codes "0" and "1" work as in applyCertOrder.
        getCAToken(caId, orderId, new CertResultCallbackAdapter() {
            @Override
            public void onCaTokenComplete(CAToken caToken, List<UserCA> userCAs, String errorMsg) {
                super.onCaTokenComplete(caToken, userCAs, errorMsg);

                if (caToken != null) {
                    // isUnit, certId and endTime from the caller are added to the token-built
                    // user.
                    SecurityUser user = buildSecurityUser(caId, caToken);
                    user.setUnit(isUnit);
                    user.setCertId(certId);
                    user.setEndTime(endTime);

                    security.createModifyCertOrder(modifyType, caToken, algorithm, user, orderId, invoiceTitle, new SecurityResultHandlerAdapter() {
                        @Override
                        public void onCreateModifyCertOrderComplete(String code, String message, final CertOrder result) {
                            super.onCreateModifyCertOrderComplete(code, message, result);

                            if ("0".equals(code)) {
                                // On success the backend's message is JSON for one Cert, parsed
                                // here and reported to the server as a one-element list.
                                Cert certInfo = JsonUtils.parseObject(message, Cert.class);
                                LOG.info(LogModule.SECURITY, "变更证书上传证书信息 %s", "" + JsonUtils.toJson(certInfo));
                                List<Cert> certInfos = new ArrayList<>();
                                certInfos.add(certInfo);
                                // Uses the same create-CA notification as applyCert.
                                notifyCreateCA(orderId, certInfos, new CertResultCallbackAdapter() {
                                    @Override
                                    public void onNotifyCreateCAComplete(boolean success, String errorMsg) {
                                        super.onNotifyCreateCAComplete(success, errorMsg);
                                        try {
                                            if (success) {
                                                // Success passes the notification's message, which
                                                // is null on success, and no order object.
                                                handler.onCreateModifyCertOrderComplete("0", errorMsg, null);
                                            } else {
                                                handler.onCreateModifyCertOrderComplete("1", errorMsg, null);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            handler.onCreateModifyCertOrderComplete("1", "变更证书失败[未知错误]", null);
                                        }
                                    }
                                });
                            } else {
                                // Backend failure code and message pass through unchanged.
                                handler.onCreateModifyCertOrderComplete(code, message, null);
                            }
                        }
                    });
                } else {
                    // Token request failed; reported with code "1".
                    handler.onCreateModifyCertOrderComplete("1", errorMsg, null);
                }
            }
        });
    }

    /**
     * 创建恢复证书订单，同recoverCert
     */
    public void createRecoverCertOrder(boolean isUnit, String caId, String recoverType, EnumAlgorithm algorithm,
                                       String orderId, InvoiceTitle invoiceTitle, String certId, String endTime,
                                       String extInfo, ISecurityResultHandler handler) {
        // Forwards to recoverCert unchanged.
        recoverCert(isUnit, caId, recoverType, algorithm, orderId, invoiceTitle, certId, endTime, extInfo, handler);
    }

    /**
     * 恢复证书
     *
     * @param isUnit       是否企业用户
     * @param caId 公司id
     * @param recoverType  恢复证书类型
     * @param algorithm    算法
     * @param orderId      订单号
     * @param invoiceTitle 发票数据
     * @param certId       证书id
     * @param endTime      证书截至时间
     * @param extInfo      扩展字段
     * @param handler      回调
     */
    public void recoverCert(final boolean isUnit, String caId, final String recoverType, final EnumAlgorithm algorithm,
                            final String orderId, final InvoiceTitle invoiceTitle, final String certId,
                            final String endTime, final String extInfo, final ISecurityResultHandler handler) {
        // Same chain as modifyCert but with the backend's recover call; the resulting certificate
        // is reported through notifyCreateCA.
        getCAToken(caId, orderId, new CertResultCallbackAdapter() {
            @Override
            public void onCaTokenComplete(CAToken caToken, List<UserCA> userCAs, String errorMsg) {
                super.onCaTokenComplete(caToken, userCAs, errorMsg);

                if (caToken != null) {
                    SecurityUser user = buildSecurityUser(caId, caToken);
                    user.setUnit(isUnit);
                    user.setCertId(certId);
                    user.setEndTime(endTime);

                    security.createRecoverCertOrder(recoverType, caToken, algorithm, user, orderId, invoiceTitle, new SecurityResultHandlerAdapter() {
                        @Override
                        public void onCreateRecoverCertOrderComplete(String code, String message, final CertOrder result) {
                            super.onCreateRecoverCertOrderComplete(code, message, result);
                            if ("0".equals(code)) {
                                // The backend message is parsed as one Cert, as in modifyCert.
                                Cert certInfo = JsonUtils.parseObject(message, Cert.class);
                                LOG.info(LogModule.SECURITY, "恢复证书上传证书信息 %s", "" + JsonUtils.toJson(certInfo));
                                List<Cert> certInfos = new ArrayList<>();
                                certInfos.add(certInfo);
                                notifyCreateCA(orderId, certInfos, new CertResultCallbackAdapter() {
                                    @Override
                                    public void onNotifyCreateCAComplete(boolean success, String errorMsg) {
                                        super.onNotifyCreateCAComplete(success, errorMsg);
                                        try {
                                            if (success) {
                                                // Success reports code "0" with no order object; any
                                                // notification failure reports "1".
                                                handler.onCreateRecoverCertOrderComplete("0", errorMsg, null);
                                            } else {
                                                handler.onCreateRecoverCertOrderComplete("1", errorMsg, null);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            handler.onCreateRecoverCertOrderComplete("1", "恢复证书失败[未知错误]", null);
                                        }
                                    }
                                });
                            } else {
                                handler.onCreateRecoverCertOrderComplete(code, message, null);
                            }
                        }
                    });
                } else {
                    handler.onCreateRecoverCertOrderComplete("1", errorMsg, null);
                }
            }
        });
    }

    /**
     * 创建续费证书订单，同renewCert
     */
    public void createUpdateCertDateOrder(String caId, EnumAlgorithm algorithm, String orderId, String envSn,
                                          String certId, String endTime, String extInfo, ISecurityResultHandler handler) {
        // Forwards to renewCert unchanged.
        renewCert(caId, algorithm, orderId, envSn, certId, endTime, extInfo, handler);
    }

    /**
     * 续费证书
     *
     * @param caId 公司Id
     * @param algorithm  算法
     * @param orderId    订单号
     * @param envSn      设备序列号
     * @param certId     证书id
     * @param endTime    证书截至时间
     * @param extInfo    扩展字段
     * @param handler    回调
     */
    public void renewCert(final String caId, final EnumAlgorithm algorithm, final String orderId,
                          final String envSn, final String certId,
                          final String endTime, final String extInfo, final ISecurityResultHandler handler) {

        // Same chain as modifyCert with the backend's update-date order; no isUnit is set, and
        // envSn goes to the backend as a separate argument rather than on the user.
        getCAToken(caId, orderId, new CertResultCallbackAdapter() {

            @Override
            public void onCaTokenComplete(CAToken caToken, List<UserCA> userCAs, String errorMsg) {
                super.onCaTokenComplete(caToken, userCAs, errorMsg);

                if (caToken != null) {

                    SecurityUser user = buildSecurityUser(caId, caToken);


                    // certId and endTime from the caller are added to the token-built user.
                    user.setCertId(certId);
                    user.setEndTime(endTime);

                    security.createUpdateCertDateOrder(algorithm, user, envSn, orderId, new SecurityResultHandlerAdapter() {
                        @Override
                        public void onCreateUpdateCertDateOrderComplete(String code, String message, final CertOrder result) {
                            super.onCreateUpdateCertDateOrderComplete(code, message, result);

                            if ("0".equals(code)) {
                                // The backend message is parsed as one Cert and reported through
                                // notifyCreateCA.
                                Cert certInfo = JsonUtils.parseObject(message, Cert.class);
                                LOG.info(LogModule.SECURITY, "续费证书上传证书信息 %s", "" + JsonUtils.toJson(certInfo));
                                List<Cert> certInfos = new ArrayList<>();
                                certInfos.add(certInfo);
                                notifyCreateCA(orderId, certInfos, new CertResultCallbackAdapter() {
                                    @Override
                                    public void onNotifyCreateCAComplete(boolean success, String errorMsg) {
                                        super.onNotifyCreateCAComplete(success, errorMsg);
                                        try {
                                            if (success) {
                                                // Success reports code "0" with no order object.
                                                handler.onCreateUpdateCertDateOrderComplete("0", errorMsg, null);
                                            } else {
                                                handler.onCreateUpdateCertDateOrderComplete("1", errorMsg, null);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            handler.onCreateUpdateCertDateOrderComplete("1", "续费证书失败[未知错误]", null);
                                        }
                                    }
                                });
                            } else {
                                handler.onCreateUpdateCertDateOrderComplete(code, message, null);
                            }
                        }
                    });
                } else {
                    // Token request failed; reported with code "1".
                    handler.onCreateUpdateCertDateOrderComplete("1", errorMsg, null);
                }

            }
        });
    }

    /**
     * Copies token fields onto a new SecurityUser built with caId; the flows above then add caller
     * values on top.
     */
    private SecurityUser buildSecurityUser(String caId, CAToken caToken) {
        SecurityUser user = new SecurityUser(caId);
        user.setPin(caToken.getPin());
        user.setTradeId(caToken.getTradeId());
        user.setCaUserId(caToken.getCaUserId());
        user.setDn(caToken.getDn());
        user.setEmail(caToken.getEmail());
        user.setToken(caToken.getToken());
        user.setUserId(caToken.getUserId());
        // String concatenation turns any trade number into text, and a null value becomes the text
        // "null".
        user.setTradeNo(caToken.getTradeNo() + "");
        user.setTelephone(caToken.getTelephone());
        user.setIdCardNumber(caToken.getIdCardNumber());
        user.setLicenseNumber(caToken.getLicenseNumber());
        user.setUserName(caToken.getUserName());
        user.setEnvsn(caToken.getEnvsn());
        user.setEnvSnCode(caToken.getEnvSnCode());
        user.setCompanyName(caToken.getCompanyName());
        // Certificate number, type and subject type are copied only when a certificate number is
        // present.
        if (caToken.getCertNo() != null) {
            user.setCertNo(caToken.getCertNo());
            user.setCertTypePc(caToken.getCertType());
            user.setSubjectType(caToken.getSubjectType());
        }

        // Bank details are copied only when the token carries a bank account.
        if (caToken.getBankAccount() != null) {
            user.setAccount(caToken.getBankAccount().getAccount());
            user.setAccountName(caToken.getBankAccount().getAccountName());
            user.setAccountBank(caToken.getBankAccount().getAccountBank());
            user.setAccountAddressCode(caToken.getBankAccount().getAccountAddressCode());
        }
        return user;
    }

    /**
     * 通知建立订单
     *
     * @param orderId      订单ID
     * @param result       证书申请结果
     * @param invoiceTitle 发票信息
     * @param callback     结果回调
     */
    private void notifyCreateOrder(String serverType, final String orderId, final CertOrder result,
                                   @NotNull final InvoiceTitle invoiceTitle, final CertResultCallback callback) {
        // Posts order details to the server's create-order endpoint and reports through
        // onNotifyCreateOrderComplete; success means isSuccess() and a response code of 0.
        LOG.info(LogModule.SECURITY, "Start notify create order, orderId: [%s], result: [%s]", orderId, result);
        AbstractConfiguration configuration = (AbstractConfiguration) SecurityFactory.createSecurity
                (EnumSecurityPlatform.SANWEI).getConfiguration();
        String url = configuration.getNotifyCreateOrderUrl();

        // The body is a flat JSON object: order ID, the backend's CA order ID and device serials,
        // the full invoice title and its email.
        Map<String, Object> map = new HashMap<>();
        map.put("orderId", orderId);
        map.put("caOrderId", result.getCaOrderId());
        map.put("envsn", result.getEnvsn());
        map.put("envSnCode", result.getEnvSnCode());
        map.put("invoiceTitle", invoiceTitle);
        // invoiceTitle is dereferenced here, so a null value throws before any request is sent.
        map.put("email", invoiceTitle.getEmail());
        String param = JsonUtils.toJson(map);

        // Asynchronous POST whose retry policy also waits before each retry.
        notifyCreateOrderRequest = new HttpRequest.HttpRequestBuilder()
                .url(url)
                .method(HttpMethod.HttpPost)
                .body(RequestBody.create(BodyFormat.JSON, param))
                .tag("notifyCreateOrderApi")
                .setAsync(true)
                .retryCount(3)
                .retryPolicy(new RetryCondition() {
                    // Counts policy calls for the log; each call of notifyCreateOrder builds its
                    // own policy, so the count starts at 0 per request.
                    private int attempts = 0;

                    @Override
                    public boolean shouldRetry(HttpResponse response) {

                        attempts++;
                        // No retry when the response is successful with code 0.
                        if(response.isSuccess() && response.getCode() == 0)
                        {
                            return false;
                        }
                        LOG.warning(LogModule.VERIFY_PERSONAL,
                                "Notify create order, retry [%s] time, errorMsg: [%s]",
                                attempts, response.getErrorMsg());
                        // The delay is the CertScale factor in seconds, so a scale of 1.5 sleeps
                        // 1500 ms; the sleep blocks whichever thread evaluates this policy.
                        float scale = CertScale.getScale();
                        try {
                            TimeUnit.MILLISECONDS.sleep((long)(scale * 1000));
                        } catch (InterruptedException e) {
                            // Interruption is printed and the retry still goes ahead.
                            e.printStackTrace();
                        }
                        // Every other outcome asks for a retry, with retryCount(3) set on the
                        // builder.
                        return true;
                    }
                })
                .callback(new HttpCallback() {
                    @Override
                    public void onResponse(@NonNull HttpRequest request, @NonNull HttpResponse response) {
                        super.onResponse(request, response);
                        try {
                            LOG.warning(LogModule.SECURITY, "Notify create order success, rawstring: [%s]"
                                    , response.rawString);
                            // Same success test as the retry policy.
                            if (response.isSuccess() && response.getCode()==0) {
                                LOG.info(LogModule.SECURITY, "Notify create order success, orderId: " +
                                        "[%s], result: [%s]", orderId, result);
                                callback.onNotifyCreateOrderComplete(true, "");
                            } else {
                                // The failure text uses the errorMessage field, with blank
                                // becoming the unknown-error text.
                                String errorMsg = response.errorMessage;
                                errorMsg = String.format("通知创建订单失败 [%s]", StringUtils.isEmpty(errorMsg) ?
                                        "未知错误" : errorMsg);
                                LOG.warning(LogModule.SECURITY, "Notify create order success, orderId:" +
                                        " [%s], result: [%s], errorMsg: [%s]", orderId, result, errorMsg);
                                callback.onNotifyCreateOrderComplete(false, errorMsg);
                            }
                        } catch (Exception e) {
                            // Exceptions produce the same failure shape.
                            String errorMsg = response.errorMessage;
                            errorMsg = String.format("通知创建订单失败 [%s]", StringUtils.isEmpty(errorMsg) ?
                                    "未知错误" : errorMsg);
                            LOG.warning(LogModule.SECURITY, "Notify create order success, orderId:" +
                                    " [%s], result: [%s], errorMsg: [%s]", orderId, result, errorMsg);
                            callback.onNotifyCreateOrderComplete(false, errorMsg);
                        }
                    }
                }).build();

        // Sends the request; completion arrives later in the callback.
        notifyCreateOrderRequest.execute();
    }
}
