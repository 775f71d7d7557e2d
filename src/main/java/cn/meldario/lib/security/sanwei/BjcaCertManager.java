/*
 * Issues, renews and recovers SM2 certificates through a mobile-shield CA SDK, and turns its
 * asynchronous listener replies into results on ISecurityResultHandler or CertResultCallback, with
 * code "0" for success and "1" for failure. Order creation validates the SecurityUser, builds an
 * SDK request and sends it through a fresh IBJCACertRequestModelImpl. Apply orders stop once the
 * order exists, and the caller then runs applyCert with the returned envsn and envSnCode. Modify,
 * renew and recover orders go on through obtainOrderCert into uploadKeyAndObtainCert, which
 * uploads the public key and then obtains the certificate. Each SDK call carries the companyId and
 * secretKey held by the instance.
 */
package cn.meldario.lib.security.sanwei;

import cn.talrolor.lib.util.app.AppContext;
import cn.talrolor.lib.util.device.DeviceInfo;
import cn.talrolor.lib.util.hash.HashUtils;
import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.text.CharSequenceUtils;
import cn.talrolor.lib.util.text.StringUtils;
import cn.talrolor.lib.util.utils.JsonUtils;
import cn.talrolor.lib.util.utils.UserSession;
import cn.meldario.lib.security.cert.CertFactory;
import cn.meldario.lib.security.core.CertResultCallback;
import cn.meldario.lib.security.core.CertResultCallbackAdapter;
import cn.meldario.lib.security.core.ISecurityResultHandler;
import cn.meldario.lib.security.model.Cert;
import cn.meldario.lib.security.model.CertOrder;
import cn.meldario.lib.security.model.EnumAlgorithm;
import cn.meldario.lib.security.model.InvoiceTitle;
import cn.meldario.lib.security.model.SecurityUser;
import cn.meldario.lib.security.model.net.CAToken;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import quatetix.saas.mobileshield.sdk.business.listener.BaseListener;
import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseMSInfo;
import quatetix.saas.mobileshield.sdk.cert.base.bean.CertResponse;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request.ObtainCertRequest;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request.RecoverKeyRequest;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request.UpdateBusStatusRequest;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request.UploadKeyRequest;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request.apply.InfoChangeRequest;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request.apply.NewCertRequest;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request.apply.UpdateCertRequest;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.response.BJCACertResponseData;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.define.IBJCACertRequestModelImpl;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.listener.IBJCACertBaseListener;

/**
 * Holds no per-request state apart from the two credentials. Each operation builds a new request
 * model from AppContext and reports only through the listener or callback it is given.
 */
public class BjcaCertManager implements CertService {

    /**
     * Copied into every BaseMSInfo by buildMSInfo and passed to CertFactory when a digital
     * envelope is decrypted.
     */
    private String companyId;

    /**
     * Travels with companyId on each SDK call and is never read anywhere else.
     */
    private String secretKey;

    public BjcaCertManager(String companyId, String secretKey) {
        this.companyId = companyId;
        this.secretKey = secretKey;
    }

    /**
     * SM2 is the only algorithm offered, so any other EnumAlgorithm reaching the methods below is
     * not expected by callers that check this list first.
     */
    @Override
    public List<EnumAlgorithm> getSupportedAlgorithms() {
        // A new list is built on each call, so a caller can add to or remove from it without
        // affecting later calls.
        List<EnumAlgorithm> list = new ArrayList<EnumAlgorithm>();
        list.add(EnumAlgorithm.SM2);
        return list;
    }

    /**
     * Sends a payment notification to the CA and does not wait for it. The outcome is only logged,
     * and the caller gets no result either way.
     */
    @Override
    public void notifyPayStatus(EnumAlgorithm algorithm, SecurityUser user, String tradeNo) {
        BaseMSInfo mi = buildMSInfo(algorithm, user);
        IBJCACertRequestModelImpl mf = new IBJCACertRequestModelImpl(AppContext.getContext());
        UpdateBusStatusRequest request = new UpdateBusStatusRequest();
        request.setEnvSn(user.getEnvsn());
        // Ext1 is fixed to "Y". Ext2 and Ext3 take the user's push type and CA order id unchanged.
        request.setExt1("Y");
        request.setExt2(user.getPushType());
        request.setExt3(user.getCaOrderId());
        LOG.info(LogModule.SECURITY, "北京CA支付回调", JsonUtils.toJson(request));
        try {
            mf.updateBusStatus(mi, request, new IBJCACertBaseListener() {
                @Override
                public void onReqSuccess(BJCACertResponseData responseData) {
                    LOG.info(LogModule.SECURITY, "北京CA通知成功结果返回", JsonUtils.toJson(responseData));
                }

                @Override
                public void onReqError(CertResponse certResponse) {
                    LOG.info(LogModule.SECURITY, "北京CA通知失败结果返回", JsonUtils.toJson(certResponse));
                }
            });
        } catch (Exception exception) {
            // An exception thrown while sending is printed and swallowed, so notifyPayStatus
            // returns normally even if the request never left.
            exception.printStackTrace();
        }
    }

    /**
     * Creates a new-certificate order and reports it through onCreateApplyCertOrderComplete: "0"
     * with a CertOrder holding trade sn, envsn and envSnCode, or "1" with a message and a null
     * order. No key is uploaded here.
     */
    @Override
    public void createApplyCertOrder(final CAToken token, final EnumAlgorithm algorithm, final SecurityUser user,
                                     final String orderId, final InvoiceTitle invoiceTitle, final ISecurityResultHandler securityResultHandler) {
        LOG.info(LogModule.SECURITY, "北京CA变更参数" + "Start create apply cert order, orderId: [%s], algorithm: [%s], user: [%s]",
                orderId, algorithm, user.getCaUserId());
        // The user ID check runs after checkUserInput and replaces its message. If both the user
        // ID and the PIN are empty, only "用户ID不能为空" is reported.
        String errorMsg = checkUserInput(user);
        if (StringUtils.isEmpty(user.getUserId())) {
            errorMsg = "用户ID不能为空";
        }
        if (StringUtils.isNotEmpty(errorMsg)) {
            final String msg = String.format("创建申请证书订单失败 [%s]", errorMsg);
            LOG.warning(LogModule.SECURITY,
                    "Create apply cert order failed, orderId: [%s], algorithm: [%s], user: [%s], errorMsg: [%s]",
                    orderId, algorithm, user.getCaUserId(), msg);
            // Validation failures are reported synchronously before any SDK call is made.
            securityResultHandler.onCreateApplyCertOrderComplete("1", msg, null);
            return;
        }
        try {

            // The identity number and real name come from the session JSON, not from the
            // SecurityUser. A session string that cannot be parsed, or that parses to nothing,
            // ends in the catch block with the generic failure message.
            JSONObject jsonObject = JSON.parseObject(UserSession.getUserInfo());
            String ID_remomber = jsonObject.getString("idCard");
            String real_name = jsonObject.getString("realName");

            BaseMSInfo mi = buildMSInfo(algorithm, user);
            NewCertRequest request = new NewCertRequest();
            request.setUserId(user.getUserId());
            request.setTradeid(orderId);
            // Unit users are identified by licence number and company name under paper type "JJ".
            // Individuals are identified by the session ID card and real name under "SF".
            if (user.isUnit()) {
                request.setPaperType("JJ");
                request.setPaperId(user.getLicenseNumber());
                request.setUnitName(user.getCompanyName());
                request.setCommonName(user.getUserName());
            } else {
                request.setPaperType("SF");
                // Prefixing with "" turns a missing value into text. If idCard is absent from the
                // session, PaperId becomes the string "null" rather than null.
                request.setPaperId("" + ID_remomber);
                request.setUnitName("" + real_name);
                request.setCommonName(user.getUserName());
            }

            /*发票－单位信息*/
            if (user.isUnit()) {
                // Unit invoices take company, tax number and email from invoiceTitle. Personal
                // invoices reuse the real name and ID number and take only the email from it, so
                // invoiceTitle is read in both branches.
                request.setCompany(invoiceTitle.getCompanyName());
                request.setTaxserialno(invoiceTitle.getInvoiceNum());
                request.setEmail(invoiceTitle.getEmail());
            } else {
                request.setCompany("" + real_name);
                request.setTaxserialno("" + ID_remomber);
                request.setEmail(invoiceTitle.getEmail());
            }
            // A paid token marks the order with certType "mf". Otherwise the type is sent empty.
            if (token.isPayStatus()) {
                request.setCertType("mf");
            } else {
                request.setCertType("");
            }
            IBJCACertRequestModelImpl mf = new IBJCACertRequestModelImpl(AppContext.getContext());
            LOG.info(LogModule.SECURITY, "北京CA创建", JsonUtils.toJson(request));
            // The request is asynchronous. This method returns at the following return statement,
            // and the handler is called later from one of the listener methods.
            mf.newCert(mi, request, new IBJCACertBaseListener() {
                @Override
                public void onReqSuccess(final BJCACertResponseData responseData) {
                    LOG.info(LogModule.SECURITY, "北京CA申请证书返回", JsonUtils.toJson(responseData) + ":");
                    if (responseData.isSuccess()) {
                        final String tradeSn = responseData.getTradeSn();
                        final String env_sn = responseData.getEnvSn();
                        final String envsnCode = responseData.getEnvSnCode();
                        // A reply marked success but lacking envsn or envSnCode is reported as
                        // failure, because applyCert later rejects a user without both values.
                        if (CharSequenceUtils.isEmpty(env_sn) || CharSequenceUtils.isEmpty(envsnCode)) {
                            String msg = String.format("创建申请证书订单失败 [%s]", "sdk返回订单信息为空");
                            LOG.warning(LogModule.SECURITY,
                                    "Create apply cert order failed, orderId: [%s], algorithm: [%s], user: [%s], errorMsg: [%s]",
                                    orderId, algorithm, user.getCaUserId(), msg);
                            securityResultHandler.onCreateApplyCertOrderComplete("1", msg, null);
                            return;
                        }
                        final CertOrder certOrder = new CertOrder(tradeSn, env_sn, envsnCode);
                        LOG.info(LogModule.SECURITY,
                                "Create apply cert order success, orderId: [%s], algorithm: [%s], user: [%s], result: [%s]",
                                orderId, algorithm, user.getCaUserId(), certOrder);
                        // The apply flow ends here with the order. Uploading the key and obtaining
                        // the certificate happen later in applyCert, using the envsn and envSnCode
                        // returned in this CertOrder.
                        securityResultHandler.onCreateApplyCertOrderComplete("0", "", certOrder);
                        return;
                    }
                    // A rejected request reports the SDK error code inside the message, for
                    // example "创建申请证书订单失败 [EC364]".
                    String msg = String.format("创建申请证书订单失败 [%s]", responseData.getErrorCode());
                    LOG.warning(LogModule.SECURITY,
                            "Create apply cert order failed, orderId: [%s], algorithm: [%s], user: [%s], errorMsg: [%s]",
                            orderId, algorithm, user.getCaUserId(), msg);
                    securityResultHandler.onCreateApplyCertOrderComplete("1", msg, null);
                }

                @Override
                public void onReqError(CertResponse certResponse) {
                    LOG.info(LogModule.SECURITY, "北京CA申请证书返回", JsonUtils.toJson(certResponse) + ":");
                    // A transport-level error uses the SDK message text instead of an error code.
                    // The raw result is only logged.
                    String msg = String.format("创建申请证书订单失败 [%s]", certResponse.getMsg());
                    LOG.warning(LogModule.SECURITY,
                            "Create apply cert order failed, orderId: [%s], algorithm: [%s], user: [%s], errorMsg: [%s], result: [%s]",
                            orderId, algorithm, user.getCaUserId(), msg, certResponse.getResult());
                    securityResultHandler.onCreateApplyCertOrderComplete("1", msg, null);
                }
            });
            return;
        } catch (Exception exception) {
            LOG.info(LogModule.SECURITY, "申请证书返回", "异常");
            LOG.warning(LogModule.SECURITY, exception,
                    "Create apply cert order error, orderId: [%s]", orderId);
            // Catches exceptions thrown while parsing the session or sending the request, and
            // reports them as one generic failure.
            securityResultHandler.onCreateApplyCertOrderComplete("1", "创建申请证书订单失败 [发生异常]", null);
        }
    }

    /**
     * Creates an information-change order for the certificate identified by oldenvsn. On success
     * it continues at once with key upload and certificate retrieval, so
     * onCreateModifyCertOrderComplete fires only after that chain ends.
     */
    @Override
    public void createModifyCertOrder(String oldenvsn, final CAToken token, final EnumAlgorithm algorithm, final SecurityUser user,
                                      final String orderId, final InvoiceTitle invoiceTitle, final ISecurityResultHandler securityResultHandler) {
        LOG.info(LogModule.SECURITY, "北京CA变更参数, orderId: [%s], algorithm: [%s], user: [%s]",
                orderId, algorithm, user.getCaUserId());
        String errorMsg = checkUserInput(user);
        if (StringUtils.isEmpty(user.getUserId())) {
            errorMsg = "用户ID不能为空";
        } else if (StringUtils.isEmpty(oldenvsn)) {
            errorMsg = "原证书envsn为空";
        }
        if (StringUtils.isNotEmpty(errorMsg)) {
            final String msg = String.format("创建变更证书订单失败 [%s]", errorMsg);
            LOG.warning(LogModule.SECURITY, "Create apply cert order failed, orderId: [%s], algorithm: [%s], user: [%s], errorMsg: [%s]",
                    orderId, algorithm, user.getCaUserId(), msg);
            securityResultHandler.onCreateModifyCertOrderComplete("1", msg, null);
            return;
        }
        try {

            JSONObject jsonObject = JSON.parseObject(UserSession.getUserInfo());
            String ID_remomber = jsonObject.getString("idCard");
            String real_name = jsonObject.getString("realName");

            BaseMSInfo mi = buildMSInfo(algorithm, user);
            InfoChangeRequest request = new InfoChangeRequest();
            request.userId = user.getUserId();
            request.tradeid = orderId;
            request.oldenvsn = oldenvsn;
            if (user.isUnit()) {
                request.paperId = user.getLicenseNumber();
                request.commonName = user.getUserName();
                request.unitName = user.getCompanyName();
            } else {
                // For individuals the mapping differs from the apply order: commonName is the
                // session real name, and unitName is the SecurityUser name.
                request.paperId = "" + ID_remomber;
                request.commonName = "" + real_name;
                request.unitName = "" + user.getUserName();
            }
            // Uses the same certType rule as the apply order: "mf" when the token is paid, empty
            // otherwise.
            if (token.isPayStatus()) {
                request.certType = "mf";
            } else {
                request.certType = "";
            }
            IBJCACertRequestModelImpl mf = new IBJCACertRequestModelImpl(AppContext.getContext());
            LOG.info(LogModule.SECURITY, "北京CA变更创建", JsonUtils.toJson(request));
            mf.infoChange(mi, request, new IBJCACertBaseListener() {
                @Override
                public void onReqSuccess(BJCACertResponseData responseData) {
                    LOG.info(LogModule.SECURITY, "北京CA变更证书返回", JsonUtils.toJson(responseData) + ":");
                    // Uses the same completeness rule as the apply order: success without both
                    // envsn and envSnCode counts as failure.
                    if (responseData.isSuccess()) {
                        final String tradeSn = responseData.getTradeSn();
                        final String env_sn = responseData.getEnvSn();
                        final String envsnCode = responseData.getEnvSnCode();
                        if (CharSequenceUtils.isEmpty(env_sn) || CharSequenceUtils.isEmpty(envsnCode)) {
                            String msg = String.format("创建变更证书订单失败 [%s]", "sdk返回订单信息为空");
                            LOG.warning(LogModule.SECURITY,
                                    "Create apply cert order failed, orderId: [%s], algorithm: [%s], user: [%s], errorMsg: [%s]",
                                    orderId, algorithm, user.getCaUserId(), msg);
                            securityResultHandler.onCreateModifyCertOrderComplete("1", msg, null);
                            return;
                        }
                        final CertOrder certOrder = new CertOrder(tradeSn, env_sn, envsnCode);
                        LOG.info(LogModule.SECURITY,
                                "Create apply cert order success, orderId: [%s], algorithm: [%s], user: [%s], result: [%s]",
                                orderId, algorithm, user.getCaUserId(), certOrder);
                        // Instead of returning the order, hands it to obtainOrderCert. That method
                        // writes the new envsn and envSnCode into user and reports the certificate
                        // JSON under "modify".
                        obtainOrderCert("modify", certOrder, algorithm, user, securityResultHandler);
                        return;
                    }
                    String msg = String.format("创建变更证书订单失败 [%s]", responseData.getErrorCode());
                    LOG.warning(LogModule.SECURITY,
                            "Create apply cert order failed, orderId: [%s], algorithm: [%s], user: [%s], errorMsg: [%s]",
                            orderId, algorithm, user.getCaUserId(), msg);
                    securityResultHandler.onCreateModifyCertOrderComplete("1", msg, null);
                    return;
                }

                @Override
                public void onReqError(CertResponse certResponse) {
                    LOG.info(LogModule.SECURITY, "北京CA变更证书返回", JsonUtils.toJson(certResponse) + ":");
                    String msg = String.format("创建变更证书订单失败 [%s]", certResponse.getMsg());
                    LOG.warning(LogModule.SECURITY,
                            "Create apply cert order failed, orderId: [%s], algorithm: [%s], user: [%s], errorMsg: [%s], result: [%s]",
                            orderId, algorithm, user.getCaUserId(), msg, certResponse.getResult());
                    securityResultHandler.onCreateModifyCertOrderComplete("1", msg, null);
                }
            });
            return;
        } catch (Exception exception) {
            // Exceptions raised before the SDK reply arrives are reported as a generic
            // modify-order failure.
            LOG.info(LogModule.SECURITY, "变更证书返回", "异常");
            LOG.warning(LogModule.SECURITY, exception,
                    "Create apply cert order error, orderId: [%s]", orderId);
            securityResultHandler.onCreateModifyCertOrderComplete("1", "创建变更证书订单失败 [发生异常]", null);
        }
    }

    /**
     * Uploads the key and obtains the certificate for an order created earlier. The user must
     * already carry the envsn and envSnCode returned by createApplyCertOrder.
     */
    @Override
    public void applyCert(final EnumAlgorithm algorithm, final SecurityUser user, final int certValidityPeriod,
                          final CertResultCallback callback) {
        LOG.info(LogModule.SECURITY,
                "Start apply cert, algorithm: [%s], certValidityPeriod: [%s], user: [%s]", algorithm, certValidityPeriod,
                user.getCaUserId());
        String errorMsg = "";
        if (StringUtils.isEmpty(user.getEnvsn())) {
            errorMsg = "密码卡号不能为空";
        }
        // Runs after the envsn check and overwrites its message. With both empty, the reported
        // reason is "管理密码不能为空".
        if (StringUtils.isEmpty(user.getEnvSnCode())) {
            errorMsg = "管理密码不能为空";
        }
        if (StringUtils.isNotEmpty(errorMsg)) {
            String msg = String.format("申请证书失败 [%s]", errorMsg);
            LOG.warning(LogModule.SECURITY,
                    "Apply cert failed, algorithm: [%s], certValidityPeriod: [%s], user: [%s], errorMsg: [%s]",
                    algorithm, certValidityPeriod, user.getCaUserId(), msg);
            callback.onApplyResult(false, false, msg, null);
            return;
        }
        // An enable_count of 0 marks the first attempt, so an EC327 or EC328 reply may still
        // trigger one pay-status refresh.
        uploadKeyAndObtainCert("apply", 0, algorithm, user, certValidityPeriod, callback);
    }

    /**
     * Only logs the request. It contacts no SDK and never invokes callback.
     */
    @Override
    public void modifyCert(final EnumAlgorithm algorithm, final SecurityUser user, final int certValidityPeriod, final CertResultCallback callback) {
        LOG.info(LogModule.SECURITY,
                "Start modifyCert cert, algorithm: [%s], certValidityPeriod: [%s], user: [%s]", algorithm, certValidityPeriod,
                user.getCaUserId());
    }

    /**
     * Uploads the public key for user's envsn and envSnCode, then requests the certificate.
     * whichOne "apply" routes every result to onApplyResult, and any other value routes to
     * onModifyResult. enable_count counts attempts: 0 first, 1 after refreshPayStatus.
     */
    private void uploadKeyAndObtainCert(final String whichOne, final int enable_count, final EnumAlgorithm algorithm,
                                        final SecurityUser user, final int certValidityPeriod, final CertResultCallback callback) {
        try {
            final IBJCACertRequestModelImpl mf = new IBJCACertRequestModelImpl(AppContext.getContext());
            final BaseMSInfo mi = buildMSInfo(algorithm, user);
            final UploadKeyRequest request = new UploadKeyRequest();
            request.setEnvSn(user.getEnvsn());
            request.setEnvSnCode(user.getEnvSnCode());
            LOG.info(LogModule.SECURITY, "北京CA上传公钥", user.getEnvsn());
            // The listener below owns the rest of the flow. Upload success leads to
            // obtainCertificate, and upload errors go to processFailure.
            mf.uploadKey(mi, request, new IBJCACertBaseListener() {
                @Override
                public void onReqSuccess(BJCACertResponseData responseData) {
                    if (responseData.isSuccess()) {
                        obtainCertificate();
                    } else {
                        String code = responseData.getErrorCode();
                        LOG.info(LogModule.SECURITY, "北京CA上传公钥返回code", code + ":" + user.getCaUserId());
                        // EC327 and EC328 trigger a pay-status refresh only on the first attempt
                        // (enable_count 0).
                        if ((code.equals("EC327") || code.equals("EC328")) && enable_count == 0) {
                            refreshPayStatus(algorithm, user, certValidityPeriod, callback, mi);
                        } else if (code.equals("EC328") && enable_count != 0) {
                            obtainCertificate();
                        } else {
                            // Any other code, and EC327 on the retry, ends the flow with the code
                            // shown in brackets.
                            String msg = String.format("上传公钥失败 [%s]", code);

                            // EC364 gets a fixed message saying the key was already uploaded from
                            // another phone, in place of the bare code.
                            if (code.equals("EC364")) {
                                msg = String.format("上传公钥失败 [%s]", "您已在其它手机上传过公钥");
                            }
                            LOG.warning(LogModule.SECURITY,
                                    "上传公钥Apply cert failed, algorithm: [%s], certValidityPeriod: [%s], user: [%s], errorMsg: [%s]",
                                    algorithm, certValidityPeriod, user.getCaUserId(), msg);
                            if (whichOne.equals("apply")) {
                                callback.onApplyResult(false, false, msg, null);
                            } else {
                                callback.onModifyResult(false, false, msg, null);
                            }
                        }
                    }
                }

                // Reached from a successful upload or from EC328 on the retry. The request carries
                // only the envsn, taken from user at the time of the call.
                private void obtainCertificate() {
                    ObtainCertRequest obtainCertRequest = new ObtainCertRequest();
                    obtainCertRequest.setEnvSn(user.getEnvsn());
                    LOG.info(LogModule.SECURITY, "北京CA领证", JsonUtils.toJson(obtainCertRequest));
                    mf.obtainCert(mi, obtainCertRequest, new IBJCACertBaseListener() {
                        @Override
                        public void onReqSuccess(BJCACertResponseData responseData) {
                            if (responseData.isSuccess()) {
                                // The sign certificate, encryption certificate and private key
                                // from the reply are packed into a Cert with the algorithm, and
                                // reported as success with exist set to false.
                                String signCert = responseData.getSignCert();
                                String encCert = responseData.getEncCert();
                                String encPrivate = responseData.getPrivateKey();
                                Cert certificate = new Cert();
                                certificate.setAlgorithm(algorithm);
                                certificate.setEncCert(encCert);
                                certificate.setSignCert(signCert);
                                certificate.setEncPrivate(encPrivate);
                                LOG.info(LogModule.SECURITY,
                                        "Apply cert success, algorithm: [%s], certValidityPeriod: [%s], user: [%s], cert: [%s]",
                                        algorithm, certValidityPeriod, user.getCaUserId(), certificate);
                                if (whichOne.equals("apply")) {
                                    callback.onApplyResult(true, false, "", certificate);
                                } else {
                                    callback.onModifyResult(true, false, "", certificate);
                                }
                            } else {
                                // A rejected retrieval reports the SDK error code and no
                                // certificate.
                                String msg = String.format("领取证书失败 [%s]", responseData.getErrorCode());
                                LOG.warning(LogModule.SECURITY,
                                        "领证Apply cert failed, algorithm: [%s], certValidityPeriod: [%s], user: [%s], errorMsg: [%s]",
                                        algorithm, certValidityPeriod, user.getCaUserId(), msg);
                                if (whichOne.equals("apply")) {
                                    callback.onApplyResult(false, false, msg, null);
                                } else {
                                    callback.onModifyResult(false, false, msg, null);
                                }
                            }
                        }

                        @Override
                        public void onReqError(CertResponse certResponse) {
                            // A transport error while obtaining the certificate goes through the
                            // same path as an upload error, with a different description.
                            processFailure(certResponse, "领取证书失败");
                        }
                    });
                }

                @Override
                public void onReqError(CertResponse certResponse) {
                    processFailure(certResponse, "上传公钥失败");
                }

                /**
                 * 结果码 0X00000057 表示证书已存在，其余按失败处理
                 */
                private void processFailure(CertResponse certResponse, String description) {
                    // Compares the SDK result as text against the single code named in the
                    // Javadoc. On a match the caller gets success false and exist true, so an
                    // existing certificate can be told apart from a real failure.
                    if ("0X00000057".equals(StringUtils.toStr(certResponse.getResult()))) {
                        String msg = "获取证书失败 [证书已存在]";
                        LOG.info(LogModule.SECURITY,
                                "Apply cert success, cert exist, algorithm: [%s], certValidityPeriod: [%s], user: [%s], errorMsg: [%s]",
                                algorithm, certValidityPeriod, user.getCaUserId(), msg);
                        if (whichOne.equals("apply")) {
                            callback.onApplyResult(false, true, msg, null);
                        } else {
                            callback.onModifyResult(false, true, msg, null);
                        }
                        return;
                    }
                    // Other failures combine the step and the SDK message, for example "获取证书失败
                    // [上传公钥失败 : <sdk msg>]".
                    String msg = String.format("获取证书失败 [%s]", description + " : " + certResponse.getMsg());
                    LOG.warning(LogModule.SECURITY,
                            "上传证书公钥Apply cert failed, algorithm: [%s], certValidityPeriod: [%s], user: [%s], errorMsg: [%s]",
                            algorithm, certValidityPeriod, user.getCaUserId(), msg);
                    if (whichOne.equals("apply")) {
                        callback.onApplyResult(false, false, msg, null);
                    } else {
                        callback.onModifyResult(false, false, msg, null);
                    }
                }
            });
        } catch (Exception exception) {
            // Covers exceptions thrown while building the model or sending the upload request, and
            // routes them by whichOne like every other result.
            LOG.warning(LogModule.SECURITY, exception,
                    "Apply cert error, algorithm: [%s], certValidityPeriod: [%s], user: [%s], errorMsg: [%s]",
                    algorithm, certValidityPeriod, user.getCaUserId(), "申请证书失败 [发生异常]");
            if (whichOne.equals("apply")) {
                callback.onApplyResult(false, false, "申请证书失败 [发生异常]", null);
            } else {
                callback.onModifyResult(false, false, "申请证书失败 [发生异常]", null);
            }
        }
    }

    /**
     * Tells the CA about the payment with Ext2 fixed to "3" and the user's trade number. It reuses
     * the caller's BaseMSInfo and is reached only from the first upload attempt.
     */
    private void refreshPayStatus(final EnumAlgorithm algorithm, final SecurityUser user, final int certValidityPeriod,
                                  final CertResultCallback callback, final BaseMSInfo mi) {
        final IBJCACertRequestModelImpl mf = new IBJCACertRequestModelImpl(AppContext.getContext());
        UpdateBusStatusRequest request = new UpdateBusStatusRequest();
        request.setEnvSn(user.getEnvsn());
        request.setExt1("Y");
        request.setExt2("3");
        request.setExt3(user.getTradeNo());
        LOG.info(LogModule.SECURITY, "北京CA支付回调查询", JsonUtils.toJson(request));
        try {
            mf.updateBusStatus(mi, request, new IBJCACertBaseListener() {
                @Override
                public void onReqSuccess(BJCACertResponseData responseData) {
                    LOG.info(LogModule.SECURITY, "北京CA通知成功结果返回", JsonUtils.toJson(responseData));
                    // Retries the upload with enable_count 1. Because the refresh branch requires
                    // 0, the retry can never call refreshPayStatus again, which bounds the chain
                    // at one refresh.
                    uploadKeyAndObtainCert("apply", 1, algorithm, user, certValidityPeriod, callback);
                }

                @Override
                public void onReqError(CertResponse certResponse) {
                    LOG.info(LogModule.SECURITY, "北京CA通知失败结果返回", JsonUtils.toJson(certResponse));
                    // A failed refresh ends the flow here and does not retry the upload.
                    callback.onApplyResult(false, false, "通知证书支付状态刷新失败", null);
                }
            });
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Decodes the hex digital envelope and asks the business model from CertFactory to decrypt it
     * with the user's CA id and PIN, the key index and the key server. A non-empty result is
     * returned as the third argument of onDecryptResult.
     */
    @Override
    public void parseEnvelopePrivateKey(final EnumAlgorithm algorithm, final SecurityUser user,
                                        int keyIndex, int keyServer, String digitalEnvelope, final CertResultCallback callback) {
        LOG.info(LogModule.SECURITY,
                "解密数字信封Start parse Digital envelope private key, algorithm: [%s], user: [%s], digitalEnvelope: [%s]",
                algorithm, user, digitalEnvelope);
        try {
            // Malformed hex, or a failure creating the model, lands in the catch block and is
            // reported as an exception failure.
            byte[] pPin = HashUtils.hexToBytes(digitalEnvelope);
            CertFactory.createBusinessModel(algorithm, companyId, secretKey)
                    .decDataAndGetEncKeyGLD(user.getCaUserId(), user.getPin(), pPin, keyIndex, keyServer, null, new BaseListener() {
                @Override
                public void onSuccess(String p7Pksc12) {
                    if (StringUtils.isNotEmpty(p7Pksc12)) {
                        LOG.info(LogModule.SECURITY,
                                "Parse Digital envelope private key success, algorithm: [%s], user: [%s]", algorithm, user);
                        callback.onDecryptResult(true, null, p7Pksc12);
                        return;
                    }
                    // An empty result is passed through onError, so the caller receives the same
                    // message format as for an SDK error: "解析数字信封失败: [私钥为空]".
                    onError("私钥为空");
                }

                @Override
                public void onError(String errorMsg) {
                    String msg = String.format("解析数字信封失败: [%s]", errorMsg);
                    LOG.warning(LogModule.SECURITY,
                            "Parse Digital envelope private key fail, algorithm: [%s], user: [%s], errorMsg: [%s]",
                            algorithm, user, msg);
                    callback.onDecryptResult(false, msg, (String) null);
                }
            });
            return;
        } catch (Exception exception) {
            LOG.warning(LogModule.SECURITY, exception,
                    "Parse Digital envelope private key error, algorithm: [%s], user: [%s]", algorithm, user);
            // Checks for a null callback before reporting the exception.
            if (callback != null) {
                callback.onDecryptResult(false, "解析数字信封失败 [发生异常]", (String) null);
            }
        }
    }

    /**
     * Creates a renewal order for the certificate envsn. The OrderCertListener tagged "renew"
     * continues with key upload and retrieval, and reports through
     * onCreateUpdateCertDateOrderComplete.
     */
    @Override
    public void createUpdateCertDateOrder(EnumAlgorithm algorithm, SecurityUser user, String envsn, String orderId, ISecurityResultHandler securityResultHandler) {
        LOG.info(LogModule.SECURITY, "Start create update cert date order, orderId: [%s], envsn: [%s]", orderId, envsn);
        String errorMsg = checkUserInput(user);
        // Applies the same precedence as the other order methods: the user ID message beats
        // checkUserInput, and the envsn check runs only when a user ID is present.
        if (StringUtils.isEmpty(user.getUserId())) {
            errorMsg = "用户ID不能为空";
        } else if (StringUtils.isEmpty(envsn)) {
            errorMsg = "原证书envsn为空";
        }
        if (StringUtils.isNotEmpty(errorMsg)) {
            securityResultHandler.onCreateUpdateCertDateOrderComplete("1", String.format("续费证书订单失败 [%s]", errorMsg), null);
            return;
        }
        try {
            // Unlike the other orders, sets no certType and sends no identity or invoice data,
            // only the user ID, trade ID and old envsn.
            UpdateCertRequest request = new UpdateCertRequest();
            request.userId = user.getUserId();
            request.tradeid = orderId;
            request.oldenvsn = envsn;
            LOG.info(LogModule.SECURITY, "北京CA续费创建", JsonUtils.toJson(request));
            new IBJCACertRequestModelImpl(AppContext.getContext()).updateCert(buildMSInfo(algorithm, user), request,
                    new OrderCertListener("renew", algorithm, user, securityResultHandler));
        } catch (Exception exception) {
            LOG.warning(LogModule.SECURITY, exception, "Create update cert date order error, orderId: [%s]", orderId);
            securityResultHandler.onCreateUpdateCertDateOrderComplete("1", "续费证书订单失败 [发生异常]", null);
        }
    }

    /**
     * The date is used only for the start log. Calling date.getTime means a null date throws
     * before any request is sent.
     */
    @Override
    public void delayCert(final EnumAlgorithm algorithm, final String orderId, SecurityUser user, Date date,
                          final CertResultCallback callback) {
        LOG.info(LogModule.SECURITY, "Start delay cert, algorithm: [%s], user: [%s], endDate: [%s]",
                algorithm, user, DeviceInfo.formatDate(date.getTime()));
        // 延期订单（user的envsn/envSnCode）：上传公钥并领取新有效期的证书；orderId为调用方的证书别名，原样带回
        uploadKeyAndObtainCert("delay", 0, algorithm, user, 0, new CertResultCallbackAdapter() {
            @Override
            public void onApplyCertResult(boolean success, boolean exist, String message, Cert cert) {
                onModifyResult(success, exist, message, cert);
            }

            @Override
            public void onModifyResult(boolean success, boolean exist, String message, Cert cert) {
                // Both adapter methods end here. orderId and algorithm are passed back unchanged,
                // and the exist flag is dropped.
                callback.onDelayCertResult(algorithm, orderId, success, message, cert);
            }
        });
    }

    /**
     * Checks the PIN, then caUserId, then the user name, and each later failure overwrites the
     * earlier one. With all three empty the result is "姓名不能为空". Null means every field is present.
     */
    private String checkUserInput(SecurityUser user) {
        String errorMsg = null;
        if (StringUtils.isEmpty(user.getPin())) {
            errorMsg = "CA证书密码不能为空";
        }
        if (StringUtils.isEmpty(user.getCaUserId())) {
            errorMsg = "caUserId不能为空";
        }
        if (StringUtils.isEmpty(user.getUserName())) {
            errorMsg = "姓名不能为空";
        }
        return errorMsg;
    }

    /**
     * 构建BaseMSInfo实例
     */
    private BaseMSInfo buildMSInfo(EnumAlgorithm algorithm, SecurityUser user) {
        // Key length and key type come from the algorithm. The user name and PIN come from the CA
        // user, and the credentials from this instance.
        BaseMSInfo mi = new BaseMSInfo();
        mi.username = user.getCaUserId();
        mi.pin = user.getPin();
        mi.algLength = algorithm.getLength();
        mi.keyType = algorithm.getKeyType();
        mi.companyId = companyId;
        mi.secretKey = secretKey;
        return mi;
    }


    /**
     * Builds a RecoverKeyRequest for oldenvsn and reports through
     * onCreateRecoverCertOrderComplete, using the same validation precedence as the other order
     * methods.
     */
    @Override
    public void createRenewCertOrder(String oldenvsn, CAToken token, EnumAlgorithm algorithm, SecurityUser user, String orderId, InvoiceTitle invoiceTitle, ISecurityResultHandler securityResultHandler) {
        LOG.info(LogModule.SECURITY, "Start create recover cert order, orderId: [%s], oldenvsn: [%s]", orderId, oldenvsn);
        String errorMsg = checkUserInput(user);
        if (StringUtils.isEmpty(user.getUserId())) {
            errorMsg = "用户ID不能为空";
        } else if (StringUtils.isEmpty(oldenvsn)) {
            errorMsg = "原证书envsn为空";
        }
        if (StringUtils.isNotEmpty(errorMsg)) {
            securityResultHandler.onCreateRecoverCertOrderComplete("1", String.format("恢复证书失败 [%s]", errorMsg), null);
            return;
        }
        try {
            RecoverKeyRequest request = new RecoverKeyRequest();
            request.userId = user.getUserId();
            request.tradeid = orderId;
            request.oldenvsn = oldenvsn;
            // Uses the same paid-token rule as the apply and modify orders: "mf" or empty.
            request.certType = token.isPayStatus() ? "mf" : "";
            LOG.info(LogModule.SECURITY, "北京CA恢复创建", JsonUtils.toJson(request));
            // The OrderCertListener tagged "recover" continues with key upload and retrieval once
            // the order reply holds both envsn and envSnCode.
            new IBJCACertRequestModelImpl(AppContext.getContext()).recoverKey(buildMSInfo(algorithm, user), request,
                    new OrderCertListener("recover", algorithm, user, securityResultHandler));
        } catch (Exception exception) {
            LOG.warning(LogModule.SECURITY, exception, "Create recover cert order error, orderId: [%s]", orderId);
            securityResultHandler.onCreateRecoverCertOrderComplete("1", "恢复证书失败 [发生异常]", null);
        }
    }

    /**
     * 变更/恢复/续费订单创建后，上传公钥并领取证书；成功时证书JSON放在message中（调用方按证书JSON解析并通知Server）
     */
    private void obtainOrderCert(final String whichOne, final CertOrder certOrder, EnumAlgorithm algorithm,
                                 SecurityUser user, final ISecurityResultHandler handler) {
        // Overwrites envsn and envSnCode on the caller's SecurityUser. uploadKeyAndObtainCert
        // reads them from user, and the new values stay visible to the caller afterwards.
        user.setEnvsn(certOrder.getEnvsn());
        user.setEnvSnCode(certOrder.getEnvSnCode());
        // A certValidityPeriod of 0 is passed only for logging. Both callback paths are funnelled
        // into the same reporting logic.
        uploadKeyAndObtainCert(whichOne, 0, algorithm, user, 0, new CertResultCallbackAdapter() {
            @Override
            public void onApplyCertResult(boolean success, boolean exist, String message, Cert cert) {
                onModifyResult(success, exist, message, cert);
            }

            @Override
            public void onModifyResult(boolean success, boolean exist, String message, Cert cert) {
                if (success) {
                    // On success the message slot carries the certificate as JSON together with
                    // the order. On failure it carries the error text and a null order.
                    reportOrder(whichOne, "0", JsonUtils.toJson(cert), certOrder, handler);
                } else {
                    reportOrder(whichOne, "1", message, null, handler);
                }
            }
        });
    }

    /**
     * Picks the handler method by tag: "recover" and "renew" have their own methods, and every
     * other value, including "modify", goes to onCreateModifyCertOrderComplete.
     */
    private static void reportOrder(String whichOne, String code, String message, CertOrder order, ISecurityResultHandler handler) {
        if ("recover".equals(whichOne)) {
            handler.onCreateRecoverCertOrderComplete(code, message, order);
        } else if ("renew".equals(whichOne)) {
            handler.onCreateUpdateCertDateOrderComplete(code, message, order);
        } else {
            handler.onCreateModifyCertOrderComplete(code, message, order);
        }
    }

    /**
     * 恢复/续费订单的BJCA返回：订单信息完整时继续领取证书
     */
    private class OrderCertListener implements IBJCACertBaseListener {
        /**
         * These fields hold the flow tag and the context captured at request time, because the
         * reply arrives asynchronously after the creating method has returned.
         */
        private final String whichOne;
        private final EnumAlgorithm algorithm;
        private final SecurityUser user;
        private final ISecurityResultHandler handler;

        OrderCertListener(String whichOne, EnumAlgorithm algorithm, SecurityUser user, ISecurityResultHandler handler) {
            this.whichOne = whichOne;
            this.algorithm = algorithm;
            this.user = user;
            this.handler = handler;
        }

        /**
         * Three outcomes: rejection reports the error code; success without envsn or envSnCode
         * reports "sdk返回订单信息为空"; a complete reply goes on to obtainOrderCert with a CertOrder
         * built from trade sn, envsn and envSnCode.
         */
        @Override
        public void onReqSuccess(BJCACertResponseData responseData) {
            LOG.info(LogModule.SECURITY, "北京CA订单返回", JsonUtils.toJson(responseData) + ":");
            if (!responseData.isSuccess()) {
                reportOrder(whichOne, "1", String.format("创建证书订单失败 [%s]", responseData.getErrorCode()), null, handler);
            } else if (CharSequenceUtils.isEmpty(responseData.getEnvSn()) || CharSequenceUtils.isEmpty(responseData.getEnvSnCode())) {
                reportOrder(whichOne, "1", String.format("创建证书订单失败 [%s]", "sdk返回订单信息为空"), null, handler);
            } else {
                obtainOrderCert(whichOne, new CertOrder(responseData.getTradeSn(), responseData.getEnvSn(),
                        responseData.getEnvSnCode()), algorithm, user, handler);
            }
        }

        @Override
        public void onReqError(CertResponse certResponse) {
            // A transport error ends the flow through reportOrder, with the SDK message and a null
            // order.
            reportOrder(whichOne, "1", String.format("创建证书订单失败 [%s]", certResponse.getMsg()), null, handler);
        }
    }

    /**
     * Reads payStatus from the session JSON on each call. If parsing throws or gives no object, it
     * returns 0.
     */
    public Integer getPayStatus() {
        try {
            JSONObject jsonObject = JSON.parseObject(UserSession.getUserInfo());
            if (null != jsonObject) {
                return jsonObject.getInteger("payStatus");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

}
