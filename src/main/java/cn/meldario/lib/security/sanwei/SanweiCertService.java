/*
 * Runs SM2 certificate operations for a SecurityUser by combining a local key step from the SDK
 * business model with a network request on an SDK certificate request model. applyCert,
 * changeCert, recoverCert and renewCert each first generate a CSR through generateCSR, then in
 * that listener read idCard and realName from the session user-info JSON, build a request from the
 * user and that data, and send it. The request model's listener then turns the response into a
 * Cert through CertFactory and reports it to a CertResultCallback or an ISecurityResultHandler.
 * delayCert sends one request with no CSR, and the two envelope methods decode a key buffer and
 * hand it to the business model. The only state shared by all calls is the key file and password
 * given to the constructor.
 */
package cn.meldario.lib.security.sanwei;

import static cn.talrolor.lib.util.model.LogModule.SECURITY;

import cn.talrolor.lib.util.app.AppContext;
import cn.talrolor.lib.util.device.DeviceInfo;
import cn.talrolor.lib.util.hash.HashUtils;
import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.text.CharSequenceUtils;
import cn.talrolor.lib.util.text.StringUtils;
import cn.talrolor.lib.util.utils.JsonUtils;
import cn.talrolor.lib.util.utils.UserSession;
import cn.meldario.lib.security.cert.CertFactory;
import cn.meldario.lib.security.core.CertResultCallback;
import cn.meldario.lib.security.core.ISecurityResultHandler;
import cn.meldario.lib.security.model.Cert;
import cn.meldario.lib.security.model.EnumAlgorithm;
import cn.meldario.lib.security.model.InvoiceTitle;
import cn.meldario.lib.security.model.SecurityUser;
import cn.meldario.lib.security.model.net.CAToken;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import quatetix.saas.mobileshield.sdk.business.define.BusinessModelSM2impl;
import quatetix.saas.mobileshield.sdk.business.listener.BaseListener;
import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseMSInfo;
import quatetix.saas.mobileshield.sdk.cert.base.bean.CertResponse;
import quatetix.saas.mobileshield.sdk.cert.base.define.ICertRequestModel;
import quatetix.saas.mobileshield.sdk.cert.bxca.bean.request.GenerateCertRequest;
import quatetix.saas.mobileshield.sdk.cert.bxca.bean.request.UpdateCertsRequest;
import quatetix.saas.mobileshield.sdk.cert.bxca.bean.response.BXCACertResponseData;
import quatetix.saas.mobileshield.sdk.cert.bxca.define.IBXCACertRequestModelImpl;
import quatetix.saas.mobileshield.sdk.cert.bxca.listener.IBXCACertBaseListener;
import quatetix.saas.mobileshield.sdk.cert.zjbx.bean.request.DelayCertDateRequestData;
import quatetix.saas.mobileshield.sdk.cert.zjbx.bean.response.ZJBXCertResponseData;
import quatetix.saas.mobileshield.sdk.cert.zjbx.define.IZJBXCertRequestModelImpl;
import quatetix.saas.mobileshield.sdk.cert.zjbx.listener.IZJBXCertBaseListener;

/**
 * Keeps no per-call state, so separate operations on one instance do not affect each other's
 * requests. Each operation builds its own business model and request model and reports only
 * through the callback or handler passed to that call.
 */
public class SanweiCertService implements CertService {
    /**
     * Set once by the constructor and not reassigned in this class. Every operation passes it,
     * with keyPassword, to BusinessModelSM2impl, CertFactory.createBaseMSInfo or
     * CertFactory.createBusinessModel.
     */
    private String keyFile;
    /**
     * Travels only as a pair with keyFile, into the same SDK and factory calls. It is never read
     * on its own.
     */
    private String keyPassword;

    /**
     * Stores both values as given, without checks. A null or wrong value shows up only later, when
     * an operation builds its SDK objects, and reaches the caller through that operation's failure
     * report.
     */
    public SanweiCertService(String keyFile, String keyPassword) {
        this.keyFile = keyFile;
        this.keyPassword = keyPassword;
    }

    /**
     * Builds a new mutable list on each call, holding only EnumAlgorithm.SM2. A caller may change
     * the returned list without changing what later calls return.
     */
    @Override
    public List<EnumAlgorithm> supportedAlgorithms() {
        List<EnumAlgorithm> algorithmList = new ArrayList<>();
        algorithmList.add(EnumAlgorithm.SM2);
        return algorithmList;
    }

    /**
     * Applies for a new certificate in two asynchronous stages: a local CSR from the business
     * model, then a generateCert request on the BXCA request model. Every outcome ends in
     * callback.onApplyResult(success, alreadyExists, message, cert). The second flag is true only
     * for the SDK's already-exists result code.
     */
    @Override
    public void applyCert(EnumAlgorithm algorithm, SecurityUser user, final int signMenthodFlag, final CertResultCallback callback) {
        // Runs outside the try block. A null user therefore throws a NullPointerException straight
        // to the caller, and the callback is not called.
        LOG.info(SECURITY, "Start apply cert, algorithm: [%s], getSignPubkey: [%s], user: [%s]", algorithm, user.getSignPubkey(), user);
        try {
            // Masks the PIN as three asterisks, while generateCSR below receives the real PIN. The
            // leading 0 and the trailing SM3 repeat the first and last arguments of that call.
            LOG.info(SECURITY,"申请证书生成csr参数", "0  " + user.getCaUserId() + "  " + "***"
                    + "  " + user.getDn() + "  " + "SM3");
            // A fresh business model is built on each call, from the application context and this
            // instance's key file and password.
            BusinessModelSM2impl businessModel = new BusinessModelSM2impl(AppContext.getContext(), keyFile, keyPassword);
            // Takes 0, the CA user id, the PIN, the DN and the digest name "SM3". The CSR or an
            // error text comes back only through the listener, so everything after this point runs
            // inside onSuccess or onError.
            businessModel.generateCSR(0, user.getCaUserId(), user.getPin(), user.getDn(),
                    "SM3", new BaseListener() {
                        @Override
                        public void onSuccess(String s) {
                            LOG.info(SECURITY,"申请证书返回的csr", s);
                            // Treats a null, empty or whitespace-only CSR as a failure. It reports
                            // alreadyExists as false and stops before any request model is
                            // created.
                            if (s == null || CharSequenceUtils.isBlank(s)) {
                                callback.onApplyResult(false, false, "申请证书失败 [生成CSR失败]", null);
                                return;
                            }

                            //调用sdk生成证书
                            ICertRequestModel model = new IBXCACertRequestModelImpl(AppContext.getContext());
                            // Identity fields come from the logged-in session's user-info JSON,
                            // not from the SecurityUser. A missing key makes getString return
                            // null, and that null goes into the request unchanged.
                            JSONObject userInfo = JSON.parseObject(UserSession.getUserInfoJson());
                            String idCard = userInfo.getString("idCard");
                            String realName = userInfo.getString("realName");
                            // Built inside the listener from the same algorithm, user and key file
                            // as the CSR. generateCert receives it as the context for the request.
                            BaseMSInfo baseMSInfo = CertFactory.createBaseMSInfo(algorithm, user, keyFile, keyPassword);
                            GenerateCertRequest generateCertRequest = new GenerateCertRequest();
                            generateCertRequest.certNo = user.getCertNo();
                            generateCertRequest.certType = user.getCertTypePc();
                            generateCertRequest.dn = user.getDn();
                            generateCertRequest.realName = realName;
                            generateCertRequest.identityNo = idCard;
                            generateCertRequest.keyAlg = algorithm.getDesc();
                            // String concatenation turns the int length into text, so a
                            // getLength() of 256 is sent as "256".
                            generateCertRequest.keyLength = algorithm.getLength() + "";
                            // Sends the email when the CA company id equals "CA00001" and the user
                            // name for any other id. equals is called on getCaCompanyId(), so a
                            // null company id throws inside the listener.
                            generateCertRequest.userName = user.getCaCompanyId().equals(
                                    "CA00001")?user.getEmail():user.getUserName();
                            generateCertRequest.subjectType = user.getSubjectType();
                            generateCertRequest.deviceId = UserSession.getDeviceId();
                            // Only a subject type of exactly "2" selects the first branch, with
                            // identityType "JJ" and the company name and licence number. Any other
                            // value gets identityType "SF", and legalName and licenseNumber copy
                            // the session realName and idCard. A null subject type throws here.
                            if (user.getSubjectType().equals("2")) {
                                generateCertRequest.identityType = "JJ";
                                generateCertRequest.legalName = user.getCompanyName();
                                generateCertRequest.licenseNumber = user.getLicenseNumber();
                            } else {
                                generateCertRequest.identityType = "SF";
                                generateCertRequest.legalName = realName;
                                generateCertRequest.licenseNumber = idCard;
                            }
                            // Exactly one of signPubkey and csr carries data. When the certificate
                            // number equals "CA00001", the stored sign public key is sent with an
                            // empty CSR; otherwise the CSR just generated is sent with an empty
                            // key.
                            if (user.getCertNo().equals("CA00001")) {
                                generateCertRequest.signPubkey = user.getSignPubkey();
                                generateCertRequest.csr = "";
                            } else {
                                generateCertRequest.signPubkey = "";
                                generateCertRequest.csr = s;
                            }
                            generateCertRequest.tradeId = user.getTradeId();
                            // Logs the request and baseMSInfo as JSON before sending, so the
                            // SECURITY log shows the exact fields of each attempt.
                            LOG.info(SECURITY, "申请证书sdk参数 %s ", "" + JsonUtils.toJson(generateCertRequest));
                            LOG.info(SECURITY, "申请证书sdk参数 %s ", "" + JsonUtils.toJson(baseMSInfo));
                            // Reports through one of two listener methods: onReqSuccess with the
                            // parsed BXCA response, or onReqError with a CertResponse holding a
                            // result code and a message.
                            model.generateCert(baseMSInfo, generateCertRequest, new IBXCACertBaseListener() {
                                @Override
                                public void onReqSuccess(BXCACertResponseData bxcaCertResponseData) {
                                    LOG.info(SECURITY, "申请证书sdk返回 %s", "" + JsonUtils.toJson(bxcaCertResponseData));
                                    // A non-null response is turned into a Cert by
                                    // CertFactory.createBxcaCert and reported as success with
                                    // alreadyExists false and no message.
                                    if (bxcaCertResponseData != null) {
                                        Cert createCert = CertFactory.createBxcaCert(algorithm, bxcaCertResponseData);
                                        LOG.info(SECURITY, "申请证书证书信息 %s", "" + JsonUtils.toJson(createCert));
                                        callback.onApplyResult(true, false, null, createCert);
                                    } else {
                                        // A success callback with no data counts as a failure,
                                        // reported with alreadyExists false.
                                        LOG.warning(SECURITY, "申请证书Apply cert success, cert is null, algorithm: [%s],  user: [%s]", algorithm, user);
                                        callback.onApplyResult(false, false, "申请证书失败[sdk返回为空]", null);
                                    }
                                }

                                @Override
                                public void onReqError(CertResponse certResponse) {
                                    LOG.info(SECURITY, "申请证书sdk返回失败 %s", "" + JsonUtils.toJson(certResponse));
                                    // 0X00000057: 证书已存在
                                    if (certResponse != null && "0X00000057".equals(StringUtils.toUpperCase(certResponse.getResult()))) {
                                        LOG.info(SECURITY, "申请证书Apply cert success, cert exist, algorithm: [%s], user: [%s]", algorithm, user);
                                        callback.onApplyResult(false, true, "申请证书失败[证书已申请]", null);
                                    } else {
                                        // Picks the message in order: the response message, then
                                        // the result code, then a fixed unknown-error text. For
                                        // example, an empty message with result "E01" gives
                                        // "申请证书失败 [E01]", and a null certResponse gives the
                                        // unknown-error text.
                                        String msg = certResponse != null ? certResponse.getMsg() : null;
                                        if (StringUtils.isEmpty(msg)) msg = certResponse != null ? certResponse.getResult() : null;
                                        msg = String.format("申请证书失败 [%s]", StringUtils.isEmpty(msg) ? "未知错误" : msg);
                                        LOG.warning(SECURITY, "申请证书Apply cert failed, algorithm: [%s] user: [%s], errorMsg: [%s]", algorithm, user, msg);
                                        callback.onApplyResult(false, false, msg, null);
                                    }
                                }
                            });
                        }

                        // The SDK's error text is only logged. The callback gets the same fixed
                        // CSR-failure message as a blank CSR, so callers cannot tell the two cases
                        // apart.
                        @Override
                        public void onError(String s) {
                            LOG.info(SECURITY, "申请证书返回失败", s);
                            callback.onApplyResult(false, false, "申请证书失败 [生成CSR失败]", null);
                        }
                    });
        } catch (Exception e) {
            // Catches exceptions thrown on the calling thread while the business model is built or
            // generateCSR is started. They are reported as a generic failure with alreadyExists
            // false.
            LOG.warning(SECURITY, e, "申请证书Apply cert error, algorithm: [%s],  user: [%s]", algorithm, user);
            callback.onApplyResult(false, false, "申请证书失败 [发生异常]", null);
        }
    }

    @Override
    public void applyCertByToken(CAToken caToken, EnumAlgorithm algorithm, SecurityUser user, String userSignPubkey, InvoiceTitle invoiceTitle, final ISecurityResultHandler resultHandler) {
        LOG.info(SECURITY, "Start apply cert, algorithm: [%s], user: [%s]", algorithm, user);
    }

    @Override
    public void queryCert(EnumAlgorithm algorithm, SecurityUser user, String userSignPubkey) {
    }

    /**
     * Extends a certificate in a single request on the ZJBX request model, with no CSR step. It
     * sends the user's token, the delay type and the new deadline, and reports through
     * callback.onDelayResult, which is skipped when callback is null.
     */
    @Override
    public void delayCert(EnumAlgorithm algorithm, String delayCertType, SecurityUser user, Date endDate, final CertResultCallback callback) {
        // Formats endDate before the try block. A null endDate or user therefore throws to the
        // caller, and no callback is made.
        LOG.info(SECURITY, "Start delay cert, algorithm: [%s], user: [%s], endDate: [%s]", algorithm, user, DeviceInfo.formatDate(endDate.getTime()));
        try {
            //调用sdk更新证书
            ICertRequestModel model = new IZJBXCertRequestModelImpl(AppContext.getContext());
            BaseMSInfo baseMSInfo = CertFactory.createBaseMSInfo(algorithm, user, keyFile, keyPassword);

            DelayCertDateRequestData reqData = new DelayCertDateRequestData();
            reqData.token = user.getToken();
            reqData.delayCertType = delayCertType;
            // The deadline is sent as epoch milliseconds in decimal text, so a Date holding
            // 1700000000000 ms is sent as "1700000000000".
            reqData.deadline = String.valueOf(endDate.getTime());
            model.delayCert(baseMSInfo, reqData, new IZJBXCertBaseListener() {
                @Override
                public void onReqSuccess(ZJBXCertResponseData respData) {
                    // A null response still takes the success path. The cert passed on is then
                    // null, and the success flag is still true.
                    Cert cert = respData != null ? CertFactory.createZjbxCert(algorithm, respData) : null;
                    LOG.info(SECURITY, "Delay cert success, algorithm: [%s], delayCertType: [%s], user: [%s], endDate: [%s], cert: [%s]", algorithm, delayCertType, user, DeviceInfo.formatDate(endDate.getTime()), cert);
                    if (callback != null) callback.onDelayResult(algorithm, delayCertType, true, null, cert);
                }

                @Override
                public void onReqError(CertResponse certResponse) {
                    // Unlike the apply flow, this uses only the response message, with no fallback
                    // to the result code. A null or empty message becomes the fixed unknown-error
                    // text inside the delay-failure wrapper.
                    String msg = certResponse != null ? certResponse.getMsg() : null;
                    msg = String.format("更新证书日期失败 [%s]", StringUtils.isEmpty(msg) ? "未知错误" : msg);
                    LOG.warning(SECURITY, "Delay cert failed, algorithm: [%s], delayCertType: [%s], user: [%s], endDate: [%s], errorMsg: [%s]", algorithm, delayCertType, user, DeviceInfo.formatDate(endDate.getTime()), msg);
                    if (callback != null) callback.onDelayResult(algorithm, delayCertType, false, msg, null);
                }
            });
        } catch (Exception e) {
            // Failures during setup, such as building baseMSInfo, are reported as a generic delay
            // failure with a null cert, as long as callback is not null.
            LOG.warning(SECURITY, e, "Delay cert error, algorithm: [%s], delayCertType: [%s], user: [%s], endDate: [%s]", algorithm, delayCertType, user, DeviceInfo.formatDate(endDate.getTime()));
            if (callback != null) callback.onDelayResult(algorithm, delayCertType, false, "更新证书日期失败 [发生异常]", null);
        }
    }

    public void decryptDigitalEnvelope(EnumAlgorithm algorithm, SecurityUser user, int signMenthodFlag, int encryptMenthodFlag, String userSignPubkey, final CertResultCallback callback) {
        LOG.info(SECURITY, "Start parse Digital envelope private key, algorithm: [%s], user: [%s]", algorithm, user);
        try {
            // The decoded buffer goes to the SDK as the encrypted key pair. If decoding throws,
            // the catch below reports the exception failure.
            byte[] encryptedKeypairBuffer = HashUtils.decode(userSignPubkey);
            // CertFactory chooses the business model for the algorithm from this instance's key
            // file and password. The CA user id and PIN open the local key store, and the sixth
            // argument is passed as null.
            CertFactory.createBusinessModel(algorithm, keyFile, keyPassword).decDataAndGetEncKeyBX(user.getCaUserId(), user.getPin(), encryptedKeypairBuffer, signMenthodFlag, encryptMenthodFlag, null, new BaseListener() {
                @Override
                public void onSuccess(String s) {
                    // An empty result is sent through onError with a fixed text. Both failure
                    // causes then share one message format, and the callback always gets a null
                    // key on failure.
                    if (StringUtils.isNotEmpty(s)) {
                        LOG.info(SECURITY, "Parse Digital envelope private key success, algorithm: [%s], user: [%s]", algorithm, user);
                        callback.onEnvelopeResult(true, null, s);
                    } else {
                        onError("私钥为空");
                    }
                }

                @Override
                public void onError(String s) {
                    String errorMsg = String.format("解析数字信封失败: [%s]", s);
                    LOG.warning(SECURITY, "Parse Digital envelope private key fail, algorithm: [%s], user: [%s], errorMsg: [%s]", algorithm, user, errorMsg);
                    // The cast sets the third argument's static type to String. That fixes which
                    // onEnvelopeResult overload the compiler picks for this null.
                    callback.onEnvelopeResult(false, errorMsg, (String) null);
                }
            });

        } catch (Exception e) {
            LOG.warning(SECURITY, e, "Parse Digital envelope private key error, algorithm: [%s], user: [%s]", algorithm, user);
            // callback is null-checked only on this exception path. The listener paths above call
            // it directly.
            if (callback != null) callback.onEnvelopeResult(false, "解析数字信封失败 [发生异常]", (String) null);
        }
    }

    /**
     * Decrypts a digital envelope returned by the CA with gldEnvlopZJCA and reports the resulting
     * string through callback.onEnvelopeResult. The log messages name that string the private key.
     */
    @Override
    public void parseDigitalEnvelope(EnumAlgorithm algorithm, SecurityUser user, int signMenthodFlag, int encryptMenthodFlag, String userSignPubkey, final CertResultCallback callback) {
        LOG.info(SECURITY, "Start parse Digital envelope private key, algorithm: [%s], user: [%s]", algorithm, user);
        // 解析数字信封
        try {
            String encryptedKeypairStr = userSignPubkey;
            // The input shape depends on the CA company id. For "CA00003", userSignPubkey is
            // already the encoded key pair; for any other id it is a JSON object whose
            // "encryptedKeypair" field holds it. For example, {"encryptedKeypair":"X"} yields "X",
            // and a missing field yields null.
            if (!user.getCaCompanyId().equals("CA00003")) {
                JSONObject jsonObject = JSON.parseObject(userSignPubkey);
                encryptedKeypairStr = jsonObject.getString("encryptedKeypair");
            }
            byte[] encryptedKeypairBuffer = HashUtils.decode(encryptedKeypairStr);
            // The first argument is 0, as in the CSR calls. The signMenthodFlag and
            // encryptMenthodFlag parameters are not passed to this call.
            CertFactory.createBusinessModel(algorithm, keyFile, keyPassword).gldEnvlopZJCA(0, user.getCaUserId(),
                    user.getPin(), encryptedKeypairBuffer, new BaseListener() {
                        @Override
                        public void onSuccess(String s) {
                            LOG.info(SECURITY, "解析数字信封返回 user: [%s]", user);
                            // Same rule as decryptDigitalEnvelope: only a non-empty string counts
                            // as success. An empty result goes through onError so it is formatted
                            // and logged like any SDK failure.
                            if (StringUtils.isNotEmpty(s)) {
                                callback.onEnvelopeResult(true, null, s);
                            } else {
                                onError("私钥为空");
                            }
                        }

                        @Override
                        public void onError(String s) {
                            String errorMsg = String.format("解析数字信封失败: [%s]", s);
                            LOG.warning(SECURITY, "Parse Digital envelope private key fail, algorithm: [%s], user: [%s], errorMsg: [%s]", algorithm, user, errorMsg);
                            callback.onEnvelopeResult(false, errorMsg, (String) null);
                        }
                    });
        } catch (Exception e) {
            // Also covers a JSON parse failure on the non-"CA00003" path and any decode failure,
            // before the SDK is called.
            LOG.warning(SECURITY, e, "解析数字信封 algorithm: [%s], user: [%s]", algorithm, user);
            if (callback != null) callback.onEnvelopeResult(false, "解析数字信封失败 [发生异常]", (String) null);
        }
    }

    /**
     * Changes a certificate's user information with the same CSR-then-request flow as applyCert.
     * It sends an UpdateCertsRequest through changeCertUserInfo and reports through
     * resultHandler.onCreateModifyCertOrderComplete, with status "0" for success and "1" for every
     * failure.
     */
    @Override
    public void changeCert(String orgName, CAToken token, EnumAlgorithm algorithm, SecurityUser user, String enterpriseCreditCode, InvoiceTitle invoiceTitle, final ISecurityResultHandler resultHandler) {
        try {
            BusinessModelSM2impl businessModel = new BusinessModelSM2impl(AppContext.getContext(), keyFile, keyPassword);
            businessModel.generateCSR(0, user.getCaUserId(), user.getPin(), user.getDn(),
                    "SM3", new BaseListener() {
                        @Override
                        public void onSuccess(String s) {
                            // Unlike applyCert, a blank CSR is not rejected here. It goes into the
                            // request unless the "CA00001" branch below swaps it for the stored
                            // sign public key.
                            LOG.info(SECURITY,"变更证书返回的csr", s);
                            BaseMSInfo baseMSInfo = CertFactory.createBaseMSInfo(algorithm, user, keyFile, keyPassword);
                            ICertRequestModel model = new IBXCACertRequestModelImpl(AppContext.getContext());
                            UpdateCertsRequest updateCertsRequest = new UpdateCertsRequest();
                            JSONObject userInfo = JSON.parseObject(UserSession.getUserInfoJson());
                            String idCard = userInfo.getString("idCard");
                            String realName = userInfo.getString("realName");
                            // certId and endTime appear only in UpdateCertsRequest. They tie the
                            // change to the user's existing certificate, which the apply request
                            // has no field for.
                            updateCertsRequest.certId = user.getCertId();
                            updateCertsRequest.certNo = user.getCertNo();
                            updateCertsRequest.certType = user.getCertTypePc();
                            updateCertsRequest.dn = user.getDn();
                            updateCertsRequest.realName = realName;
                            updateCertsRequest.endTime = user.getEndTime();
                            updateCertsRequest.identityNo = idCard;
                            updateCertsRequest.keyAlg = algorithm.getDesc();
                            updateCertsRequest.keyLength = algorithm.getLength() + "";
                            // Always sends the user name. The email switch on company id "CA00001"
                            // exists only in applyCert.
                            updateCertsRequest.userName = user.getUserName();
                            updateCertsRequest.subjectType = user.getSubjectType();
                            updateCertsRequest.deviceId = UserSession.getDeviceId();
                            updateCertsRequest.tradeId = user.getTradeId();
                            //如果是企业
                            if (user.getSubjectType().equals("2")) {
                                updateCertsRequest.identityType = "JJ";
                                updateCertsRequest.legalName = user.getCompanyName();
                                updateCertsRequest.licenseNumber = user.getLicenseNumber();
                            } else {
                                updateCertsRequest.identityType = "SF";
                                updateCertsRequest.legalName = realName;
                                updateCertsRequest.licenseNumber = idCard;
                            }
                            // Same rule as in applyCert: the certificate number "CA00001" sends
                            // the stored sign public key with an empty CSR, and any other number
                            // sends the fresh CSR with an empty key.
                            if (user.getCertNo().equals("CA00001")) {
                                updateCertsRequest.signPubkey = user.getSignPubkey();
                                updateCertsRequest.csr = "";
                            } else {
                                updateCertsRequest.signPubkey = "";
                                updateCertsRequest.csr = s;
                            }
                            LOG.info(SECURITY, "变更证书参数 %s", "" + JsonUtils.toJson(baseMSInfo));
                            LOG.info(SECURITY, "变更证书参数 %s", "" + JsonUtils.toJson(updateCertsRequest));
                            // Shares the BXCA listener type with applyCert, so the response
                            // handling below follows the same null and error-code rules, mapped to
                            // status strings.
                            model.changeCertUserInfo(baseMSInfo, updateCertsRequest, new IBXCACertBaseListener() {
                                @Override
                                public void onReqSuccess(BXCACertResponseData bxcaCertResponseData) {
                                    LOG.info(SECURITY, "变更证书sdk返回 %s", "" + JsonUtils.toJson(bxcaCertResponseData));
                                    if (bxcaCertResponseData != null) {
                                        Cert createCert = CertFactory.createBxcaCert(algorithm, bxcaCertResponseData);
                                        LOG.info(SECURITY, "变更证书证书信息 %s", "" + JsonUtils.toJson(createCert));
                                        // On success the second argument is the Cert serialized to
                                        // JSON, not a message. On failure it is the message; the
                                        // third argument is null in every report.
                                        resultHandler.onCreateModifyCertOrderComplete("0", JsonUtils.toJson(createCert), null);
                                    } else {
                                        LOG.warning(SECURITY, "变更证书Apply cert success, cert is null, algorithm: [%s],  user: [%s]", algorithm, user);
                                        resultHandler.onCreateModifyCertOrderComplete("1", "变更证书失败[sdk返回为空]", null);
                                    }
                                }

                                @Override
                                public void onReqError(CertResponse certResponse) {
                                    LOG.info(SECURITY, "变更证书失败sdk返回 %s", "" + JsonUtils.toJson(certResponse));
                                    // The handler has no already-exists flag, so the error code
                                    // the apply flow treats separately is reported as an ordinary
                                    // "1" failure with its own text.
                                    if (certResponse != null && "0X00000057".equals(StringUtils.toUpperCase(certResponse.getResult()))) {
                                        LOG.info(SECURITY, "变更证书Apply cert success, cert exist, algorithm: [%s], user: [%s]", algorithm, user);
                                        resultHandler.onCreateModifyCertOrderComplete("1", "变更证书失败[证书已申请]", null);
                                    } else {
                                        String msg = certResponse != null ? certResponse.getMsg() : null;
                                        // Same fallback order as applyCert: the response message,
                                        // then the result code, then the unknown-error text.
                                        if (StringUtils.isEmpty(msg))
                                            msg = certResponse != null ? certResponse.getResult() : null;
                                        msg = String.format("变更证书失败 [%s]", StringUtils.isEmpty(msg) ? "未知错误" : msg);
                                        LOG.warning(SECURITY, "变更证书Apply cert failed, algorithm: [%s] user: [%s], errorMsg: [%s]", algorithm, user, msg);
                                        resultHandler.onCreateModifyCertOrderComplete("1", msg, null);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onError(String s) {
                            LOG.info(SECURITY, "变更证书返回失败", s);
                            // Unlike applyCert, the SDK's CSR error text is included, so an error
                            // "timeout" is reported as "变更证书失败 [timeout]".
                            resultHandler.onCreateModifyCertOrderComplete("1", "变更证书失败 [" + s + "]", null);
                        }
                    });
        } catch (Exception e) {
            // The exception goes to standard error through printStackTrace, not to the SECURITY
            // log, so it is missing from the log output the other paths write to.
            e.printStackTrace();
            resultHandler.onCreateModifyCertOrderComplete("1", "变更证书失败 [发生异常]", null);
        }
    }

    /**
     * Builds the same UpdateCertsRequest as changeCert from the CSR, session identity and user
     * fields. It sends it through recoverCertThird and reports through
     * resultHandler.onCreateRecoverCertOrderComplete with the "0"/"1" status convention.
     */
    @Override
    public void recoverCert(String orgName, CAToken token, EnumAlgorithm algorithm, SecurityUser user, String enterpriseCreditCode, InvoiceTitle invoiceTitle, final ISecurityResultHandler resultHandler) {
        try {
            BusinessModelSM2impl businessModel = new BusinessModelSM2impl(AppContext.getContext(), keyFile, keyPassword);
            businessModel.generateCSR(0, user.getCaUserId(), user.getPin(), user.getDn(),
                    "SM3", new BaseListener() {
                        @Override
                        public void onSuccess(String s) {
                            // As in changeCert, the CSR is not checked for blankness before the
                            // request is built from it.
                            LOG.info(SECURITY, "恢复证书返回的csr", s);
                            BaseMSInfo baseMSInfo = CertFactory.createBaseMSInfo(algorithm, user, keyFile, keyPassword);
                            ICertRequestModel model = new IBXCACertRequestModelImpl(AppContext.getContext());
                            UpdateCertsRequest updateCertsRequest = new UpdateCertsRequest();
                            JSONObject userInfo = JSON.parseObject(UserSession.getUserInfoJson());
                            String idCard = userInfo.getString("idCard");
                            String realName = userInfo.getString("realName");
                            updateCertsRequest.certId = user.getCertId();
                            updateCertsRequest.certNo = user.getCertNo();
                            updateCertsRequest.certType = user.getCertTypePc();
                            updateCertsRequest.dn = user.getDn();
                            updateCertsRequest.realName = realName;
                            updateCertsRequest.endTime = user.getEndTime();
                            updateCertsRequest.identityNo = idCard;
                            updateCertsRequest.keyAlg = algorithm.getDesc();
                            updateCertsRequest.keyLength = algorithm.getLength() + "";
                            updateCertsRequest.userName = user.getUserName();
                            updateCertsRequest.subjectType = user.getSubjectType();
                            updateCertsRequest.deviceId = UserSession.getDeviceId();
                            updateCertsRequest.tradeId = user.getTradeId();
                            //如果是企业
                            if (user.getSubjectType().equals("2")) {
                                updateCertsRequest.identityType = "JJ";
                                updateCertsRequest.legalName = user.getCompanyName();
                                updateCertsRequest.licenseNumber = user.getLicenseNumber();
                            } else {
                                updateCertsRequest.identityType = "SF";
                                updateCertsRequest.legalName = realName;
                                updateCertsRequest.licenseNumber = idCard;
                            }
                            // The certificate number "CA00001" again sends the stored sign public
                            // key with an empty CSR, and any other number sends the fresh CSR.
                            if (user.getCertNo().equals("CA00001")) {
                                updateCertsRequest.signPubkey = user.getSignPubkey();
                                updateCertsRequest.csr = "";
                            } else {
                                updateCertsRequest.signPubkey = "";
                                updateCertsRequest.csr = s;
                            }
                            LOG.info(SECURITY, "恢复证书参数 %s", "" + JsonUtils.toJson(baseMSInfo));
                            LOG.info(SECURITY, "恢复证书参数 %s", "" + JsonUtils.toJson(updateCertsRequest));
                            // Results come back through the BXCA listener. A non-null response
                            // becomes a Cert; a null response or an error becomes a "1" status.
                            model.recoverCertThird(baseMSInfo, updateCertsRequest, new IBXCACertBaseListener() {
                                @Override
                                public void onReqSuccess(BXCACertResponseData bxcaCertResponseData) {
                                    LOG.info(SECURITY, "恢复证书sdk返回 %s", "" + JsonUtils.toJson(bxcaCertResponseData));
                                    if (bxcaCertResponseData != null) {
                                        Cert createCert = CertFactory.createBxcaCert(algorithm, bxcaCertResponseData);
                                        LOG.info(SECURITY, "恢复证书证书信息 %s", "" + JsonUtils.toJson(createCert));
                                        // Success passes the recovered Cert as JSON in place of a
                                        // message, matching changeCert's convention.
                                        resultHandler.onCreateRecoverCertOrderComplete("0", JsonUtils.toJson(createCert), null);
                                    } else {
                                        LOG.warning(SECURITY, "恢复证书Apply cert success, cert is null, algorithm: [%s],  user: [%s]", algorithm, user);
                                        resultHandler.onCreateRecoverCertOrderComplete("1", "恢复证书失败[sdk返回为空]", null);
                                    }
                                }

                                @Override
                                public void onReqError(CertResponse certResponse) {
                                    LOG.info(SECURITY, "恢复证书失败sdk返回 %s", "" + JsonUtils.toJson(certResponse));
                                    if (certResponse != null && "0X00000057".equals(StringUtils.toUpperCase(certResponse.getResult()))) {
                                        LOG.info(SECURITY, "恢复证书Apply cert success, cert exist, algorithm: [%s], user: [%s]", algorithm, user);
                                        // The already-exists code is only worded differently here;
                                        // the status stays "1", as for any other failure.
                                        resultHandler.onCreateRecoverCertOrderComplete("1", "恢复证书失败[证书已申请]", null);
                                    } else {
                                        String msg = certResponse != null ? certResponse.getMsg() : null;
                                        if (StringUtils.isEmpty(msg))
                                            msg = certResponse != null ? certResponse.getResult() : null;
                                        msg = String.format("恢复证书失败 [%s]", StringUtils.isEmpty(msg) ? "未知错误" : msg);
                                        LOG.warning(SECURITY, "恢复证书Apply cert failed, algorithm: [%s] user: [%s], errorMsg: [%s]", algorithm, user, msg);
                                        resultHandler.onCreateRecoverCertOrderComplete("1", msg, null);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onError(String s) {
                            LOG.info(SECURITY, "恢复证书返回失败", s);
                            // The SDK's CSR error text is embedded in the failure message, as in
                            // changeCert.
                            resultHandler.onCreateRecoverCertOrderComplete("1", "恢复证书失败 [" + s + "]", null);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            // A setup exception is printed to standard error and reported with the fixed exception
            // text and status "1".
            resultHandler.onCreateRecoverCertOrderComplete("1", "恢复证书失败 [发生异常]", null);
        }
    }

    /**
     * Renews a certificate with the same CSR step and UpdateCertsRequest as changeCert. It sends
     * the request through the BXCA model's delayCert, not the ZJBX path used by this class's
     * delayCert method, and reports through resultHandler.onCreateUpdateCertDateOrderComplete.
     */
    @Override
    public void renewCert(EnumAlgorithm algorithm, SecurityUser user, String invoiceTitleId, String orderTemplateId, final ISecurityResultHandler resultHandler) {
        try {
            BusinessModelSM2impl businessModel = new BusinessModelSM2impl(AppContext.getContext(), keyFile, keyPassword);
            businessModel.generateCSR(0, user.getCaUserId(), user.getPin(), user.getDn(),
                    "SM3", new BaseListener() {
                        @Override
                        public void onSuccess(String s) {
                            // No blank-CSR check here either; whatever generateCSR returned is
                            // used when the "CA00001" branch does not replace it.
                            LOG.info(SECURITY, "续费证书返回的csr", s);
                            BaseMSInfo baseMSInfo = CertFactory.createBaseMSInfo(algorithm, user, keyFile, keyPassword);
                            ICertRequestModel model = new IBXCACertRequestModelImpl(AppContext.getContext());
                            UpdateCertsRequest updateCertsRequest = new UpdateCertsRequest();
                            JSONObject userInfo = JSON.parseObject(UserSession.getUserInfoJson());
                            String idCard = userInfo.getString("idCard");
                            String realName = userInfo.getString("realName");
                            updateCertsRequest.certId = user.getCertId();
                            updateCertsRequest.certNo = user.getCertNo();
                            updateCertsRequest.certType = user.getCertTypePc();
                            updateCertsRequest.dn = user.getDn();
                            updateCertsRequest.realName = realName;
                            updateCertsRequest.endTime = user.getEndTime();
                            updateCertsRequest.identityNo = idCard;
                            updateCertsRequest.keyAlg = algorithm.getDesc();
                            updateCertsRequest.keyLength = algorithm.getLength() + "";
                            updateCertsRequest.userName = user.getUserName();
                            updateCertsRequest.subjectType = user.getSubjectType();
                            updateCertsRequest.deviceId = UserSession.getDeviceId();
                            updateCertsRequest.tradeId = user.getTradeId();
                            //如果是企业
                            if (user.getSubjectType().equals("2")) {
                                updateCertsRequest.identityType = "JJ";
                                updateCertsRequest.legalName = user.getCompanyName();
                                updateCertsRequest.licenseNumber = user.getLicenseNumber();
                            } else {
                                updateCertsRequest.identityType = "SF";
                                updateCertsRequest.legalName = realName;
                                updateCertsRequest.licenseNumber = idCard;
                            }
                            // Only the certificate number "CA00001" sends the stored sign public
                            // key in place of the fresh CSR.
                            if (user.getCertNo().equals("CA00001")) {
                                updateCertsRequest.signPubkey = user.getSignPubkey();
                                updateCertsRequest.csr = "";
                            } else {
                                updateCertsRequest.signPubkey = "";
                                updateCertsRequest.csr = s;
                            }
                            LOG.info(SECURITY, "续费证书参数 %s", "" + JsonUtils.toJson(baseMSInfo));
                            LOG.info(SECURITY, "续费证书参数 %s", "" + JsonUtils.toJson(updateCertsRequest));
                            // Takes the BXCA listener, so renewal results follow the same response
                            // rules as change and recover: a non-null response becomes a Cert, and
                            // anything else becomes status "1".
                            model.delayCert(baseMSInfo, updateCertsRequest, new IBXCACertBaseListener() {
                                @Override
                                public void onReqSuccess(BXCACertResponseData bxcaCertResponseData) {
                                    LOG.info(SECURITY, "续费证书sdk返回 %s", "" + JsonUtils.toJson(bxcaCertResponseData));
                                    if (bxcaCertResponseData != null) {
                                        Cert createCert = CertFactory.createBxcaCert(algorithm, bxcaCertResponseData);
                                        LOG.info(SECURITY, "续费证书证书信息 %s", "" + JsonUtils.toJson(createCert));
                                        // Success passes the renewed Cert as JSON with status "0".
                                        resultHandler.onCreateUpdateCertDateOrderComplete("0", JsonUtils.toJson(createCert), null);
                                    } else {
                                        LOG.warning(SECURITY, "申请证书Apply cert success, cert is null, algorithm: [%s],  user: [%s]", algorithm, user);
                                        resultHandler.onCreateUpdateCertDateOrderComplete("1", "续费证书失败[sdk返回为空]", null);
                                    }
                                }

                                @Override
                                public void onReqError(CertResponse certResponse) {
                                    LOG.info(SECURITY, "续费证书失败sdk返回 %s", "" + JsonUtils.toJson(certResponse));
                                    // The already-exists code gets its own wording but is still
                                    // reported with status "1".
                                    if (certResponse != null && "0X00000057".equals(StringUtils.toUpperCase(certResponse.getResult()))) {
                                        LOG.info(SECURITY, "续费证书Apply cert success, cert exist, algorithm: [%s], user: [%s]", algorithm, user);
                                        resultHandler.onCreateUpdateCertDateOrderComplete("1", "续费证书失败[证书已申请]", null);
                                    } else {
                                        String msg = certResponse != null ? certResponse.getMsg() : null;
                                        if (StringUtils.isEmpty(msg))
                                            msg = certResponse != null ? certResponse.getResult() : null;
                                        msg = String.format("续费证书失败 [%s]", StringUtils.isEmpty(msg) ? "未知错误" : msg);
                                        // This failure is logged at info level, while the matching
                                        // branches in changeCert and recoverCert log at warning
                                        // level.
                                        LOG.info(SECURITY, "续费证书Apply cert failed, algorithm: [%s] user: [%s], errorMsg: [%s]", algorithm, user, msg);
                                        resultHandler.onCreateUpdateCertDateOrderComplete("1", msg, null);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onError(String s) {
                            LOG.info(SECURITY, "续费证书返回失败", s);
                            // The SDK's CSR error text is embedded in the message, giving the same
                            // shape as the other update-style operations.
                            resultHandler.onCreateUpdateCertDateOrderComplete("1", "续费证书失败 [" + s + "]", null);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            // A setup exception is printed to standard error and reported with status "1" and the
            // fixed exception text.
            resultHandler.onCreateUpdateCertDateOrderComplete("1", "续费证书失败 [发生异常]", null);
        }
    }

    @Override
    public void revokeCert(EnumAlgorithm algorithm, SecurityUser user, int signMenthodFlag, final CertResultCallback callback) {
    }
}
