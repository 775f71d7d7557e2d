/*
 * Implements ISecurity for the SANWEI platform by forwarding each request to SDK objects:
 * PostModel handles user registration and certificate lookup, BusinessModel handles local keys,
 * signing, verification, hashing and SM2/AES crypto, and BjcaCertService managers handle
 * certificate apply, delay, orders and envelope parsing. Most operations are chains of callbacks.
 * For example, applyCert registers the user, then for each algorithm runs generateKeyIfAbsent
 * (which goes through queryKeyExist and queryCert) before the cert manager applies. Company ID and
 * secret key are read again from CertManager's SANWEI configuration every time a model or manager
 * is built. Work that spans several algorithms or aliases starts all branches at once and collects
 * their results in an ApplyResult with a one-element counter. SM2 private-key decryption runs off
 * the caller's thread on the shared static executor.
 */
package cn.meldario.lib.security.sanwei;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import cn.talrolor.lib.util.app.AppContext;
import cn.talrolor.lib.util.device.DeviceInfo;
import cn.talrolor.lib.util.hash.HashUtils;
import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.system.DevicesUtils;
import cn.talrolor.lib.util.text.StringUtils;
import cn.meldario.lib.security.CertManager;
import cn.meldario.lib.security.cert.CertFactory;
import cn.meldario.lib.security.core.CertResultCallback;
import cn.meldario.lib.security.core.CertResultCallbackAdapter;
import cn.meldario.lib.security.core.ISecurity;
import cn.meldario.lib.security.core.ISecurityResultHandler;
import cn.meldario.lib.security.core.SecurityResultHandlerAdapter;
import cn.meldario.lib.security.jsinterface.SecurityJSInterface;
import cn.meldario.lib.security.model.Cert;
import cn.meldario.lib.security.model.EnumAESModel;
import cn.meldario.lib.security.model.EnumAlgorithm;
import cn.meldario.lib.security.model.EnumExistStatus;
import cn.meldario.lib.security.model.EnumSecurityPlatform;
import cn.meldario.lib.security.model.InnerCertInfo;
import cn.meldario.lib.security.model.InvoiceTitle;
import cn.meldario.lib.security.model.SecurityConfiguration;
import cn.meldario.lib.security.model.SecurityUser;
import cn.meldario.lib.security.model.net.CAToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import quatetix.saas.mobileshield.sdk.business.define.BusinessModel;
import quatetix.saas.mobileshield.sdk.business.define.BusinessModelRSAimpl;
import quatetix.saas.mobileshield.sdk.business.define.BusinessModelSM2impl;
import quatetix.saas.mobileshield.sdk.business.listener.BaseListener;
import quatetix.saas.mobileshield.sdk.postinfo.bean.CertBaseDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.bean.CertInfoDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.define.PostModel;
import quatetix.saas.mobileshield.sdk.postinfo.define.PostModelimpl;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ICertInfoReturnListener;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ICertListReturnListener;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ILoginReturnListener;

/**
 * Instances hold no mutable fields: version, mode and tag are final constants, and every piece of
 * per-request state lives in the locals that the anonymous callbacks capture.
 */
public class SanWeiSecurity implements ISecurity {
    /**
     * Error codes, as extracted by StringUtils.getErrorCode, that queryCert, queryKeyExist and
     * queryCertInfo map to EnumExistStatus.UNKNOWN. Any other error code, or a null one, is read
     * as "does not exist". The list is filled once in the static block below and is never changed
     * afterwards in this class.
     */
    private static final List<String> unknownErrorCodes = new ArrayList<String>();
    static {
        unknownErrorCodes.add("");
        unknownErrorCodes.add("");
        unknownErrorCodes.add("");
        unknownErrorCodes.add("");
    }

    /**
     * Alias for the signing certificate. updateCertDate puts it in the alias list for every
     * algorithm, and buildCertFromAliases compares each reported alias with it to decide whether
     * the result fills the signing part or the encryption part of the merged Cert.
     */
    private static final String signCertName = "SIGN_CERT";
    /**
     * Second alias, which updateCertDate adds only for SM2. Because it differs from signCertName,
     * buildCertFromAliases treats its result as the encryption half (encCert plus encPrivate).
     */
    private static final String defaultText = "";

    /**
     * Shared by every instance. privateKeyDecryptData runs its AsyncTasks on it, and
     * getDecryptExecutor hands it out to callers of the interface.
     */
    private static final Executor decryptExecutor;

    private final int version = 1;
    private final int mode = 0;
    /**
     * Type tag that getAlgorithmTag returns for each supported algorithm; it is passed to
     * PostModel.getCert and getCertInfo.
     */
    private final String tag = "";


    static {
        // Truncating cast of 75% of the CPU count: 8 cores give 6 and 2 cores give 1. The Math.max
        // below raises small results to the core size of 3.
        int decryptThreadCount =
                (int) (DevicesUtils.getCpuCount() * 0.75);
        LOG.info(LogModule.SECURITY, "decryptThreadCount: [%s]", decryptThreadCount);
        // Core size 3, maximum at least 3, and idle threads above the core size expire after 600
        // seconds. A ThreadPoolExecutor creates threads beyond the core size only when its queue
        // rejects a task. With a queue bounded at Integer.MAX_VALUE, extra decrypt tasks therefore
        // wait in the queue instead of starting new threads.
        decryptExecutor = new ThreadPoolExecutor(3, Math.max(3, decryptThreadCount),
                600L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(Integer.MAX_VALUE));
    }

    @Override
    public SecurityConfiguration getConfiguration() {
        // Returns the same object as getSanWeiConfig, typed as the base configuration.
        return getSanWeiConfig();
    }

    @Override
    public Executor getDecryptExecutor() {
        return decryptExecutor;
    }

    /**
     * Looks up the configuration registered under SANWEI on each call, so a replacement made in
     * CertManager is picked up by the next model built. The cast throws ClassCastException if that
     * slot holds some other SecurityConfiguration type.
     */
    public SanWeiConfiguration getSanWeiConfig() {
        return (SanWeiConfiguration) CertManager
                .getInstance().getPlatformConfig(EnumSecurityPlatform.SANWEI);
    }

    @Override
    public List<EnumAlgorithm> getSupportAlgorithms(String caCompanyId) {
        // Asks the cert manager for the user's CA company which algorithms it supports. Company ID
        // and secret key come from the SANWEI configuration.
        return BjcaCertService.getCertManager(caCompanyId,
                getSanWeiConfig().getCompanyID(), getSanWeiConfig().getSecretKey()).getSupportedAlgorithms();
    }

    /**
     * Builds a new SDK BusinessModel for each operation. SM2 gets the SM2 implementation, and both
     * RSA sizes share the RSA implementation. The key length is not fixed here; each call site
     * passes algorithm.getLength(). For any value not listed, businessModel stays null, and the
     * caller's next method call on it throws NullPointerException, which most callers catch as a
     * generic exception.
     */
    private BusinessModel createBusinessModel(
            EnumAlgorithm algorithm) {
        BusinessModel businessModel = null;
        SanWeiConfiguration configuration = getSanWeiConfig();
        switch (algorithm) {
            case SM2:
                businessModel = new BusinessModelSM2impl(
                        AppContext.getContext(), configuration.getCompanyID(),
                        configuration.getSecretKey());
                break;
            case RSA_1024:
                businessModel = new BusinessModelRSAimpl(
                        AppContext.getContext(), configuration.getCompanyID(),
                        configuration.getSecretKey());
                break;
            case RSA_2048:
                businessModel = new BusinessModelRSAimpl(
                        AppContext.getContext(), configuration.getCompanyID(),
                        configuration.getSecretKey());
                break;
        }
        return businessModel;
    }

    /**
     * Creates a new PostModel (the server-side registration and lookup API) on every call. It
     * repeats the configuration lookup of getSanWeiConfig inline.
     */
    private PostModel createPostModel() {
        SanWeiConfiguration configuration = (SanWeiConfiguration) CertManager
                .getInstance().getPlatformConfig(EnumSecurityPlatform.SANWEI);
        return new PostModelimpl(AppContext.getContext(),
                configuration.getCompanyID(), configuration.getSecretKey());
    }

    @Override
    public void pushCertOrderType(EnumAlgorithm algorithm, SecurityUser user,
                                  String orderType) {
        // Builds a BjcaCertManager directly from the configuration instead of going through
        // BjcaCertService, and forwards the pay-status notification synchronously. No callback is
        // involved.
        SanWeiConfiguration configuration = getSanWeiConfig();
        BjcaCertManager bjcaCertManager = new BjcaCertManager(configuration.getCompanyID(),
                configuration.getSecretKey());
        bjcaCertManager.notifyPayStatus(algorithm, user, orderType);
    }

    /**
     * Needs caUserId, pin and token; registerUser itself checks only the first two. After
     * registration succeeds, applyCertOne starts for every algorithm at once. The handler fires
     * once, when the counter reaches the list size. Example: SM2 succeeds and RSA_2048 fails with
     * message m. The handler then receives false, m and a list holding only the SM2 cert. If
     * several branches fail, the message comes from whichever failure arrived last.
     */
    @Override
    public void applyCert(final List<EnumAlgorithm> algorithms, final SecurityUser user, final int type,
                          final ISecurityResultHandler handler) {
        if (user == null || StringUtils.isEmpty(user.getCaUserId()) || StringUtils.isEmpty(user.getPin())
                || StringUtils.isEmpty(user.getToken())) { // 参数不合法
            LOG.warning(LogModule.SECURITY, "Apply cert failed, parameter is invalid, user: [%s]", user);
            // Invalid input is reported synchronously, with an empty list rather than null.
            handler.onApplyCertComplete(false, "", new ArrayList<Cert>());
            return;
        }
        registerUser(user, new CertResultCallbackAdapter() {
            @Override
            public void onRegisterUserComplete(boolean success, String message) {
                super.onRegisterUserComplete(success, message);
                if (success) {
                    // ApplyResult starts as success = true and is only switched to false. The
                    // count is a one-element array because anonymous classes can capture only
                    // effectively final locals; the array lets every branch callback increase the
                    // same counter.
                    final ApplyResult result = new ApplyResult();
                    final int size = algorithms.size();
                    final int[] count = new int[1];
                    final List<Cert> certs = new ArrayList<>();
                    for (EnumAlgorithm algorithm : algorithms) {
                        applyCertOne(algorithm, user, type, new CertResultCallbackAdapter() {

                            @Override
                            public void onApplyCertResult(boolean success, boolean needRepeat, String message, Cert cert) {
                                super.onApplyCertResult(success, needRepeat, message, cert);
                                count[0] = count[0] + 1;
                                if (!success) {
                                    result.success = false;
                                    result.message = message;
                                } else {
                                    certs.add(cert);
                                }
                                // Fires once all algorithm callbacks have arrived. The certs list
                                // then holds only the certificates of successful branches, in the
                                // order they completed.
                                if (count[0] >= size) {
                                    handler.onApplyCertComplete(result.success, result.message, certs);
                                }
                            }
                        });
                    }
                } else {
                    // A failed registration skips every algorithm and passes on registerUser's
                    // message with an empty cert list.
                    handler.onApplyCertComplete(false, message, new ArrayList<Cert>());
                }
            }
        });
    }

    /**
     * Applies for one algorithm's certificate. First it makes sure a local key exists; on success,
     * generateKeyIfAbsent returns the public key in its message slot. That key is stored on the
     * user, and then the cert manager's applyCert runs. Every outcome reaches the callback exactly
     * once, through onApplyCertResult.
     */
    private void applyCertOne(final EnumAlgorithm algorithm, final SecurityUser user, final int type,
                              final CertResultCallback callback) {
        generateKeyIfAbsent(algorithm, user, new CertResultCallbackAdapter() {
            @Override
            public void onGenerateKeyComplete(boolean success, String message) {
                super.onGenerateKeyComplete(success, message);
                if (success) {
                    // This changes the caller's SecurityUser. In applyCert, every algorithm branch
                    // receives the same user object, so each branch's key generation overwrites
                    // the same signPubkey field.
                    user.setSignPubkey(message);
                    LOG.info(LogModule.SECURITY, "申请证书赋值公钥", user.getSignPubkey() + "::" + message);
                    BjcaCertService.getCertManager(user.getCaCompanyId(), getSanWeiConfig().getCompanyID(), getSanWeiConfig().getSecretKey())
                            .applyCert(algorithm, user, type, new CertResultCallbackAdapter() {

                        @Override
                        public void onApplyCertResult(boolean success, boolean needRepeat, String message, Cert cert) {
                            super.onApplyCertResult(success, needRepeat, message, cert);
                            // A failure flagged needRepeat may still have issued the certificate.
                            // queryCert checks for it, and if the certificate exists, the result
                            // is turned into success with the certificate that was found.
                            if (!success && needRepeat) {
                                // 先查询证书，如果查到证书，则改为成功
                                queryCert(algorithm, user, new SecurityResultHandlerAdapter() {

                                    @Override
                                    public void onQueryCertComplete(EnumExistStatus status, String message, Cert cert) {
                                        super.onQueryCertComplete(status, message, cert);
                                        if (status == EnumExistStatus.EXIST) {
                                            // Reports success with needRepeat still true, so a
                                            // caller can tell a recovered result from a plain
                                            // success.
                                            callback.onApplyCertResult(true, true,
                                                    "", cert);
                                        } else {
                                            // Every non-EXIST status, including EXCEPTION for a
                                            // public-key mismatch, becomes a failure carrying
                                            // queryCert's message.
                                            callback.onApplyCertResult(false, false, message, null);
                                        }
                                    }
                                });
                            } else {
                                // Successful results, and failures without needRepeat, pass
                                // through unchanged.
                                callback.onApplyCertResult(success, needRepeat, message, cert);
                            }
                        }
                    });
                } else {
                    // Key preparation failed; its message (an error text, not a key) is forwarded
                    // and the apply step is skipped.
                    callback.onApplyCertResult(false, false, message, null);
                }
            }
        });
    }

    /**
     * Looks up the user's certificate for one algorithm on the server and maps the result to
     * EnumExistStatus. If info is present and isCertMatch holds, the result is EXIST with a null
     * message. If info is present but the key does not match, it is EXCEPTION with the cert. If
     * info is missing, or the error code is not in unknownErrorCodes, it is NOT_EXIST. A listed
     * error code or a thrown exception gives UNKNOWN. signature, encData, queryEncPrivateKey,
     * queryKeyExist and applyCertOne all start with this call.
     */
    @Override
    public void queryCert(final EnumAlgorithm algorithm, final SecurityUser user,
                          final ISecurityResultHandler handler) {
        // Only caUserId is needed for a lookup; the pin is not checked here.
        if (user == null || StringUtils.isEmpty(user.getCaUserId())) { // 参数不合法
            LOG.warning(LogModule.SECURITY, "Query cert failed, parameter is invalid, algorithm: [%s], user: [%s]",
                    algorithm, user);
            handler.onQueryCertComplete(EnumExistStatus.UNKNOWN, "", null);
            return;
        }

        LOG.info(LogModule.SECURITY, "Start query cert, algorithm: [%s], user: [%s]",
                algorithm, user);
        // The tag, together with the key length, tells the server which certificate to look up.
        String mTag = getAlgorithmTag(algorithm);
        try {
            createPostModel().getCert(user.getCaUserId(),
                    algorithm.getLength(), mTag, new ICertInfoReturnListener() {

                        @Override
                        public void onSuccess(CertInfoDataBean dataBean) {
                            if (dataBean != null && dataBean.info != null) { // 存在
                                // buildCert also derives the signing and encryption public keys
                                // from the certificates, and isCertMatch compares against those
                                // derived keys.
                                Cert cert = buildCert(algorithm, dataBean);
                                if (isCertMatch(user, cert)) {
                                    LOG.info(LogModule.SECURITY,
                                            "Query cert success, cert exist, algorithm: [%s], user: [%s], cert: [%s]",
                                            algorithm, user, cert);
                                    handler.onQueryCertComplete(EnumExistStatus.EXIST, null, cert);
                                } else {
                                    LOG.warning(LogModule.SECURITY,
                                            "Query cert failed, cert exception, algorithm: [%s], user: [%s], cert: [%s]",
                                            algorithm, user, cert);
                                    handler.onQueryCertComplete(EnumExistStatus.EXCEPTION,
                                            "查询证书失败 [证书异常公钥不一致]", cert);
                                }
                            } else {
                                LOG.warning(LogModule.SECURITY,
                                        "Query cert success, cert does not exist, algorithm: [%s], user: [%s]",
                                        algorithm, user);
                                handler.onQueryCertComplete(EnumExistStatus.NOT_EXIST, "查询证书失败 [证书不存在]", null);
                            }
                        }

                        @Override
                        public void onError(String errorCode) {
                            // A null errorCode skips the list check and falls through to
                            // NOT_EXIST.
                            if (errorCode != null
                                    && unknownErrorCodes.contains(StringUtils.getErrorCode(errorCode))) {// 未知错误
                                LOG.warning(LogModule.SECURITY,
                                        "Query cert failed, algorithm: [%s], user: [%s], errorCode: [%s]",
                                        algorithm, user, errorCode);
                                handler.onQueryCertComplete(EnumExistStatus.UNKNOWN,
                                        String.format("", errorCode), null);
                            } else {
                                LOG.warning(LogModule.SECURITY,
                                        "Query cert success, cert info does not exist, algorithm: [%s], user: [%s], errorCode: [%s]",
                                        algorithm, user, errorCode);
                                handler.onQueryCertComplete(EnumExistStatus.NOT_EXIST, "查询证书失败 [证书不存在]", null);
                            }
                        }
                    });
        } catch (Exception e) {
            LOG.warning(LogModule.SECURITY, e, "Query cert error, algorithm: [%s], user: [%s]",
                    algorithm, user);
            // Reports UNKNOWN for exceptions thrown while the request is built or sent, for
            // example a failed configuration cast. Such exceptions produce no listener callback.
            if (handler != null) {
                handler.onQueryCertComplete(EnumExistStatus.UNKNOWN, "查询证书失败 [发生异常]", null);
            }
        }
    }

    /**
     * Checks the certificate only when the user carries both a certType and a publicKey; otherwise
     * the answer is true. Signature types compare against the signing public key and
     * SM2_ENCRYPTION against the encryption public key. Any other certType passes. A cert with no
     * derived key holds null in that slot, and equals(null) is false, so such a cert counts as a
     * mismatch.
     */
    private boolean isCertMatch(SecurityUser user, Cert cert) {
        if (user.getCertType() != null && StringUtils.isNotEmpty(user.getPublicKey())) {
            switch (user.getCertType()) {
                case RSA_SIGNATURE:
                case SM2_SIGNATURE:
                    if (!user.getPublicKey().equals(cert.getSignPublicKey())) {
                        return false;
                    }
                    break;
                case SM2_ENCRYPTION:
                    if (!user.getPublicKey().equals(cert.getEncPublicKey())) {
                        return false;
                    }
                    break;
            }
        }
        return true;
    }

    /**
     * Extends certificate validity for several algorithms at once. Each algorithm gets an alias
     * list: SM2 has a signing and an encryption alias, the others only the signing alias.
     * buildCertFromAliases merges each algorithm's alias results into one Cert. Results are
     * collected as in applyCert, and the handler fires once, when the counter reaches the
     * algorithm count, with the certs of successful algorithms only.
     */
    @Override
    public void updateCertDate(final List<EnumAlgorithm> algorithms, final SecurityUser user, Date endDate,
                               final ISecurityResultHandler handler) {
        final ApplyResult result = new ApplyResult();
        final int size = algorithms.size();
        final int[] count = new int[1];
        final List<Cert> certs = new ArrayList<>();
        for (final EnumAlgorithm algorithm : algorithms) {
            final List<String> aliases = new ArrayList<>();
            // SM2 certificates come as a signing and an encryption pair, so both must be delayed;
            // RSA here has only the signing alias.
            if (algorithm == EnumAlgorithm.SM2) {
                aliases.add(signCertName);
                aliases.add(defaultText);
            } else {
                aliases.add(signCertName);
            }
            buildCertFromAliases(algorithm, aliases, user, endDate, new CertResultCallbackAdapter () {
                @Override
                public void onUpdateCertDateResult(EnumAlgorithm algorithm, boolean success, String message, Cert cert) {
                    super.onUpdateCertDateResult(algorithm, success, message, cert);
                    count[0] = count[0] + 1;
                    if (!success) {
                        result.success = false;
                        result.message = message;
                    } else {
                        certs.add(cert);
                    }
                    if (count[0] >= size) {
                        handler.onUpdateCertDateComplete(result.success, result.message, certs);
                    }
                }
            });
        }
    }

    /**
     * Runs updateCertDateForAlias for every alias at once and merges the results into certResult.
     * The algorithm is set up front, and each successful alias fills its half of the cert. When
     * all aliases have answered, the callback receives certResult even when success is false, so a
     * partly filled Cert is possible on failure.
     */
    private void buildCertFromAliases(final EnumAlgorithm algorithm, final List<String> aliases,
                                             final SecurityUser user, Date endDate, final CertResultCallback callback) {
        final ApplyResult result = new ApplyResult();
        final int size = aliases.size();
        final int[] count = new int[1];
        final Cert certResult = new Cert();
        certResult.setAlgorithm(algorithm);
        for (String alias : aliases) {
            updateCertDateForAlias(algorithm, alias, user, endDate, new CertResultCallbackAdapter() {
                @Override
                public void onDelayCertResult(EnumAlgorithm algorithm, String alias, boolean success, String message, Cert certRemote) {
                    super.onDelayCertResult(algorithm, alias, success, message, certRemote);
                    count[0] = count[0] + 1;
                    if (!success) {
                        result.success = false;
                        result.message = message;
                    } else {
                        if (alias == signCertName) { // 签名
                            certResult.setSignCert(certRemote.getSignCert());
                        } else { // 加密
                            // Any alias other than signCertName is treated as the encryption side,
                            // which also carries the encrypted private key.
                            certResult.setEncPrivate(certRemote.getEncPrivate());
                            certResult.setEncCert(certRemote.getEncCert());
                        }
                    }
                    // Same completion rule as the outer loop: the merged result goes out once the
                    // counter equals the number of aliases.
                    if (count[0] >= size) {
                        callback.onUpdateCertDateResult(algorithm, result.success, result.message, certResult);
                    }
                }
            });
        }
    }

    private void updateCertDateForAlias(final EnumAlgorithm algorithm, final String alias,
                                            final SecurityUser user, final Date endDate, final CertResultCallback callback) {
        // Needs caUserId, pin and token, the same set as applyCert. A failure here is reported
        // through onDelayCertResult, so buildCertFromAliases still counts it.
        if (user == null || StringUtils.isEmpty(user.getCaUserId())
                || StringUtils.isEmpty(user.getPin())
                || StringUtils.isEmpty(user.getToken())) { // 参数不合法
            LOG.warning(LogModule.SECURITY,
                    "Delay cert failed, parameter is invalid, algorithm: [%s], user: [%s], endDate: [%s]",
                    algorithm, user, DeviceInfo.formatDate(endDate.getTime()));
            if (callback != null) {
                callback.onDelayCertResult(algorithm, alias, false, "更新证书日期失败 [参数不合法]", null);
            }
            return;
        }

        // The callback is handed straight to the cert manager's delayCert, which is expected to
        // call onDelayCertResult with the alias.
        BjcaCertService.getCertManager(user.getCaCompanyId(), getSanWeiConfig().getCompanyID(), getSanWeiConfig().getSecretKey())
                .delayCert(algorithm, alias, user, endDate, callback);
    }

    /**
     * Signs plaintext with the user's key. It needs caUserId and pin, then a certificate with
     * status EXIST, then a successful hash, and finally calls BusinessModel.sign with the key
     * length, id, pin and hash bytes. A failure at any step goes to onSignatureComplete(false,
     * ...). Results after a non-EXIST status forward queryCert's message.
     */
    @Override
    public void signature(EnumAlgorithm algorithm, final SecurityUser user,
                          final String plaintext, final boolean needHash,
                          final ISecurityResultHandler handler) {
        // 参数不合法
        if (user == null || StringUtils.isEmpty(user.getCaUserId())
                || StringUtils.isEmpty(user.getPin())) {
            LOG.warning(LogModule.SECURITY,
                    "Signature failed, parameter is invalid, algorithm: [%s], user: [%s], plaintext: [%s]",
                    algorithm, user, plaintext);
            if (handler != null) {
                handler.onSignatureComplete(false, "", null);
            }
            return;
        }

        // 先查询证书
        queryCert(algorithm, user, new SecurityResultHandlerAdapter() {

            @Override
            public void onQueryCertComplete(EnumExistStatus status, String message, final Cert cert) {
                super.onQueryCertComplete(status, message, cert);
                if (status == EnumExistStatus.EXIST) { // 如果证书存在，继续签名
                    // hashForSignature decides what gets signed: the raw decoded bytes when
                    // needHash is false, an SM3 digest for SM2, or a SHA1 digest otherwise.
                    hashForSignature(needHash, algorithm, user, plaintext, new CertResultCallbackAdapter() {
                        @Override
                        public void onHashDataComplete(boolean success, String message, byte[] hashDataBytes) {
                            super.onHashDataComplete(success, message, hashDataBytes);
                            if (success) {
                                LOG.info(LogModule.SECURITY,
                                        "Start signature, algorithm: [%s], user: [%s], plaintext: [%s]",
                                        algorithm, user, plaintext);
                                try {
                                    createBusinessModel(algorithm).
                                            sign(algorithm.getLength(),
                                                    user.getCaUserId(), user.getPin(),
                                                    hashDataBytes, new BaseListener() {

                                                        @Override
                                                        public void onSuccess(String data) {
                                                            LOG.info(LogModule.SECURITY,
                                                                    "Signature success, algorithm: [%s], user: [%s], plaintext: [%s], signData: [%s]",
                                                                    algorithm, user,
                                                                    plaintext, data);
                                                            // A successful sign passes the SDK's signature
                                                            // string through unchanged as the result, with a
                                                            // null message.
                                                            handler.onSignatureComplete(true, null, data);
                                                        }

                                                        @Override
                                                        public void onError(
                                                                final String errorText) {
                                                            String errorMsg = String.format("",
                                                                    StringUtils.isEmpty(errorText) ? "" : errorText);
                                                            LOG.warning(
                                                                    LogModule.SECURITY,
                                                                    "Signature failed, algorithm: [%s], user: [%s], plaintext: [%s], errorMsg: [%s]",
                                                                    algorithm, user,
                                                                    plaintext,
                                                                    errorMsg);
                                                            handler.onSignatureComplete(false,
                                                                    errorMsg, null);
                                                        }
                                                    });
                                } catch (Exception e) {
                                    LOG.warning(LogModule.SECURITY, e,
                                            "Signature error, algorithm: [%s], user: [%s], plaintext: [%s]",
                                            algorithm, user, plaintext);
                                    handler.onSignatureComplete(false, "签名失败 [发生异常]", null);
                                }
                            } else {
                                handler.onSignatureComplete(false, message, null);
                            }
                        }
                    });
                } else {
                    LOG.warning(LogModule.SECURITY,
                            "Signature failed, algorithm: [%s], user: [%s], plaintext: [%s], errorMsg: [%s]",
                            algorithm, user, plaintext, message);
                    // Covers NOT_EXIST, EXCEPTION and UNKNOWN alike, with queryCert's message.
                    handler.onSignatureComplete(false, message, null);
                }
            }
        });
    }

    /**
     * Verifies without a certificate lookup: the data is hashed the same way signature hashes it,
     * so the digest matches, and the signature is then checked locally. The user is not validated
     * here. For SM2 with needHash, getPublicKey2 performs the caUserId check during hashing, and
     * localVerifySignature checks it again.
     */
    @Override
    public void verifySignature(EnumAlgorithm algorithm, final SecurityUser user,
                                final String plaintext, final String signature, boolean needHash,
                                final ISecurityResultHandler handler) {
        hashForSignature(needHash, algorithm, user, plaintext, new CertResultCallbackAdapter() {
            @Override
            public void onHashDataComplete(boolean success, String message, byte[] hashDataBytes) {
                super.onHashDataComplete(success, message, hashDataBytes);
                if (success) {
                    localVerifySignature(algorithm, user, hashDataBytes, signature, handler);
                } else {
                    handler.onVerifySignatureComplete(false, message);
                }
            }
        });
    }

    // 本地验签
    private void localVerifySignature(final EnumAlgorithm algorithm,
                                      final SecurityUser user,
                                      byte[] hashDataBytes,
                                      final String signature,
                                      final ISecurityResultHandler handler) {
        // 参数不合法
        if (user == null || StringUtils.isEmpty(user.getCaUserId())) {
            // Verification needs only caUserId; the pin is not used. Invalid input is reported
            // through the handler, if there is one, and stops here.
            LOG.warning(LogModule.SECURITY,
                    "Local verify signature failed, parameter is invalid, algorithm: [%s], user: [%s], signature: [%s]",
                    algorithm, user, signature);
            if (handler != null) {
                handler.onVerifySignatureComplete(false, "");
            }
            return;
        }
        LOG.info(LogModule.SECURITY,
                "Start local verify signature, algorithm: [%s], user: [%s], signature: [%s]",
                algorithm, user, signature);
        try {
            // Checks the signature on the device against the local key for caUserId and the given
            // key length. Success is reported as true with a null message.
            createBusinessModel(algorithm).localVerify(algorithm.getLength(), user.getCaUserId(),
                    hashDataBytes, signature, new BaseListener() {

                        @Override
                        public void onSuccess(String msg) {
                            LOG.info(LogModule.SECURITY,
                                    "Local verify signature success, algorithm: [%s], user: [%s], signature: [%s]",
                                    algorithm, user, signature);
                            if (handler != null) {
                                handler.onVerifySignatureComplete(true, null);
                            }
                        }

                        @Override
                        public void onError(String errorMsg) {
                            // The SDK's error text, or an empty string when it is null or empty,
                            // is passed through the format before being reported and logged.
                            errorMsg = String.format("", StringUtils.isEmpty(errorMsg) ? "" : errorMsg);
                            LOG.warning(LogModule.SECURITY,
                                    "Local verify signature failed, algorithm: [%s], user: [%s], signature: [%s], errorMsg: [%s]",
                                    algorithm, user, signature, errorMsg);
                            if (handler != null) {
                                handler.onVerifySignatureComplete(false, errorMsg);
                            }
                        }
                    });
        } catch (Exception e) {
            LOG.warning(LogModule.SECURITY, e,
                    "Local verify signature error, algorithm: [%s], user: [%s], signature: [%s]",
                    algorithm, user, signature);
            if (handler != null) {
                handler.onVerifySignatureComplete(false, "验签失败 [发生异常]");
            }
        }
    }

    //服务器验签
    private void serverVerifySignature(final EnumAlgorithm algorithm,
                                       final SecurityUser user,
                                       byte[] hashDataBytes,
                                       final String signature,
                                       final ISecurityResultHandler handler) {
        // 参数不合法
        if (user == null || StringUtils.isEmpty(user.getCaUserId())) {
            // Same validation rule as localVerifySignature: only caUserId is required.
            LOG.warning(LogModule.SECURITY,
                    "Server verify signature failed, parameter is invalid, algorithm: [%s], user: [%s], signature: [%s]",
                    algorithm, user, signature);
            if (handler != null) {
                handler.onVerifySignatureComplete(false, "");
            }
            return;
        }
        LOG.info(LogModule.SECURITY,
                "Start server verify signature, algorithm: [%s], user: [%s], signature: [%s]",
                algorithm, user, signature);
        try {
            // Same inputs as localVerify, but the SDK is asked to verify on the server. Results
            // are mapped to onVerifySignatureComplete in the same way as the local path.
            createBusinessModel(algorithm).serverVerify(algorithm.getLength(), user.getCaUserId(),
                    hashDataBytes, signature, new BaseListener() {

                        @Override
                        public void onSuccess(String msg) {
                            LOG.info(LogModule.SECURITY,
                                    "Server verify signature success, algorithm: [%s], user: [%s], signature: [%s]",
                                    algorithm, user, signature);
                            if (handler != null) {
                                handler.onVerifySignatureComplete(true, null);
                            }
                        }

                        @Override
                        public void onError(String errorMsg) {
                            errorMsg = String.format("", StringUtils.isEmpty(errorMsg) ? "" : errorMsg);
                            LOG.warning(LogModule.SECURITY,
                                    "Server verify signature failed, algorithm: [%s], user: [%s], signature: [%s], errorMsg: [%s]",
                                    algorithm, user, signature, errorMsg);
                            if (handler != null) {
                                handler.onVerifySignatureComplete(false, errorMsg);
                            }
                        }
                    });
        } catch (Exception e) {
            LOG.warning(LogModule.SECURITY, e,
                    "Server verify signature error, algorithm: [%s], user: [%s], signature: [%s]",
                    algorithm, user, signature);
            if (handler != null) {
                handler.onVerifySignatureComplete(false, "验签失败 [发生异常]");
            }
        }
    }

    /**
     * Changes the key pin through BusinessModel.changePin, using the user's current pin as the old
     * pin. Only caUserId is validated, so a null current pin or a null newPin goes straight to the
     * SDK. Every handler call is null-checked, so a null handler just drops the result.
     */
    private void updatePin(final EnumAlgorithm algorithm, final SecurityUser user,
                           String newPin, final ISecurityResultHandler handler) {
        if (user == null || StringUtils.isEmpty(user.getCaUserId())) { // 参数不合法
            LOG.warning(LogModule.SECURITY,
                    "Update pin failed, parameter is invalid, algorithm: [%s], user: [%s]",
                    algorithm, user);
            if (handler != null) {
                handler.onUpdatePinComplete(false, "更新移动证书密码失败 [参数不合法]");
            }
            return;
        }
        // 改密（用户名+原密码，更新为新密码）
        LOG.info(LogModule.SECURITY, "Start update pin, algorithm: [%s], user: [%s]",
                algorithm, user);
        try {
            createBusinessModel(algorithm).changePin(algorithm.getLength(), user.getCaUserId(), user.getPin(),
                    newPin, new BaseListener() {

                        @Override
                        public void onSuccess(String arg0) {
                            LOG.info(LogModule.SECURITY,
                                    "Update pin success, algorithm: [%s], user: [%s]",
                                    algorithm, user);
                            if (handler != null) {
                                handler.onUpdatePinComplete(true, null);
                            }
                        }

                        @Override
                        public void onError(String errorText) {
                            String errorMsg = String.format("",
                                    StringUtils.isEmpty(errorText) ? "" : errorText);
                            LOG.warning(LogModule.SECURITY,
                                    "Update pin failed, algorithm: [%s], user: [%s], errorMsg: [%s]",
                                    algorithm, user, errorMsg);
                            if (handler != null) {
                                handler.onUpdatePinComplete(false, errorMsg);
                            }
                        }
                    });
        } catch (Exception e) {
            LOG.warning(LogModule.SECURITY, e,
                    "Update pin error, algorithm: [%s], user: [%s]",
                    algorithm, user);
            if (handler != null) {
                handler.onUpdatePinComplete(false, "更新移动证书密码失败 [发生异常]");
            }
        }
    }

    @Override
    public void encData(final EnumAlgorithm algorithm, final SecurityUser user, final String plaintext,
                        final ISecurityResultHandler handler) {
        // Encryption uses the public key from the encryption certificate, so it first needs
        // queryCert to return EXIST.
        queryCert(algorithm, user, new SecurityResultHandlerAdapter() {
            @Override
            public void onQueryCertComplete(EnumExistStatus status, String message, Cert cert) {
                super.onQueryCertComplete(status, message, cert);
                try {
                    LOG.info(LogModule.SECURITY, "", plaintext + ":" +
                            cert.getEncPublicKey() + ":" + algorithm);
                    // Also requires a non-empty encCert. Without it, encPublicKey was never
                    // derived in buildCert, and the result is a failure with queryCert's message.
                    if (status == EnumExistStatus.EXIST && StringUtils.isNotEmpty(cert.getEncCert())) {
                        // Both the plaintext and the public key go through HashUtils.decode, so
                        // callers must pass the plaintext in the encoding HashUtils reads, and the
                        // ciphertext comes back in the same encoding.
                        byte[] plaintextBytes = HashUtils.decode(plaintext);
                        byte[] encPublicKey = HashUtils.decode(cert.getEncPublicKey());
                        // 0 为加密
                        byte[] ciphertext = createBusinessModel(algorithm).
                                SM2ASymEnDecrypt(0, plaintextBytes, encPublicKey);
                        // A null or empty ciphertext counts as a failure, even if the SDK threw
                        // nothing.
                        if (ciphertext != null && ciphertext.length > 0) {
                            String ciphertextString = HashUtils.encode(ciphertext);
                            LOG.info(LogModule.SECURITY,
                                    "ciphertext: [%s]", ciphertextString);
                            handler.onEncDataComplete(true, "", ciphertextString);
                        } else {
                            handler.onEncDataComplete(false, "", null);
                        }
                    } else {
                        handler.onEncDataComplete(false, message, null);
                    }
                } catch (Exception e) {
                    // Any exception, including one from decoding, is reported with a fixed message
                    // instead of the exception's text.
                    handler.onEncDataComplete(false, "加密失败[发生异常]", null);
                }
            }
        });
    }

    /**
     * SM2-only decryption with a decrypted private key (decryptData passes the key that
     * parseEnvelopePrivateKey produced). The work runs as an AsyncTask on decryptExecutor:
     * decoding and SM2ASymEnDecrypt in mode 1 run in the background, and the handler is called
     * from onPostExecute, which AsyncTask runs on the main thread. Any other algorithm is rejected
     * synchronously, without starting a task.
     */
    @Override
    @SuppressLint("StaticFieldLeak")
    public void privateKeyDecryptData(final EnumAlgorithm algorithm, final String encPrivate,
            final String ciphertext, final ISecurityResultHandler handler) {
        if (algorithm == EnumAlgorithm.SM2) {
            new AsyncTask<Void, Void, String>() {

                // Set when the background work begins, so the logged costTime leaves out time
                // spent waiting in the executor queue.
                private long startTime;

                // Set only when decryption throws. handleResult uses a default message when the
                // result is empty and no exception happened. AsyncTask makes values written in
                // doInBackground visible to onPostExecute.
                private String errorMsg;

                @Override
                protected String doInBackground(Void... params) {
                    return decryptInBackground(params);
                }

                @Override
                protected void onPostExecute(String cleartext) {
                    handleResult(cleartext);
                }

                protected String decryptInBackground(Void... params) {
                    startTime = System.currentTimeMillis();
                    String cleartextString = null;
                    try {
                        byte[] cleartextBytes = null;
                        byte[] ciphertextBytes = HashUtils.decode(ciphertext);
                        byte[] encPrivateBytes = HashUtils.decode(encPrivate);
                        // 1 为解密
                        cleartextBytes = createBusinessModel(algorithm).
                                SM2ASymEnDecrypt(1, ciphertextBytes, encPrivateBytes);
                        // An empty clear result leaves cleartextString null, so handleResult
                        // reports it as "cannot decrypt" rather than as success.
                        if (cleartextBytes != null && cleartextBytes.length > 0) {
                            cleartextString = HashUtils.encode(cleartextBytes);
                        }
                    } catch (Exception e) {
                        LOG.warning(LogModule.SECURITY, e,
                                "Decrypt data error, algorithm: [%s], data: [%s]",
                                algorithm, ciphertext);
                        errorMsg = "解密失败 [发生异常]";
                    }
                    return cleartextString;
                }

                protected void handleResult(String cleartextString) {
                    super.onPostExecute(cleartextString);
                    long costTime = System.currentTimeMillis() - startTime;
                    // Success is decided by a non-empty decoded result alone; the SDK has no
                    // separate status flag.
                    if (StringUtils.isNotEmpty(cleartextString)) {
                        LOG.info(LogModule.SECURITY,
                                "Decrypt data success, algorithm: [%s], data: [%s], costTime: [%s]",
                                algorithm, ciphertext, costTime);
                        handler.onDecryptDataComplete(true, null, cleartextString);
                    } else {
                        if (StringUtils.isEmpty(errorMsg)) {
                            errorMsg = "解密失败 [无法解密]";
                        }
                        LOG.warning(LogModule.SECURITY,
                                "Decrypt data failed, algorithm: [%s], data: [%s], errorMsg: [%s], costTime: [%s]",
                                algorithm, ciphertext, errorMsg, costTime);
                        handler.onDecryptDataComplete(false, errorMsg, null);
                    }
                }
            }.executeOnExecutor(decryptExecutor);
        } else {
            String errorMsg = String.format("解密失败 [不支持的算法 %s]", algorithm);
            LOG.warning(LogModule.SECURITY,
                    "Decrypt data fail, algorithm: [%s], data: [%s], errorMsg: [%s]",
                    algorithm, ciphertext, errorMsg);
            handler.onDecryptDataComplete(false, errorMsg, null);
        }
    }

    /**
     * Decrypts on the device with the user's stored key through BusinessModel.decData, using the
     * key length, caUserId and pin. The original data string goes back as the last argument in
     * every outcome, so callers can match results to their inputs. User fields are not validated;
     * a null user throws inside the try and ends in the exception branch.
     */
    @Override
    public void asyDecryptData(final EnumAlgorithm algorithm, final SecurityUser user, final String data, Cert cert, final ISecurityResultHandler handler) {
        try {
            BusinessModel businessModel = createBusinessModel(algorithm);
            byte[] data1 = HashUtils.decode(data);
            businessModel.decData(algorithm.getLength(), user.getCaUserId(), user.getPin(), data1,new BaseListener() {

                        @Override
                        public void onSuccess(String dede) {
                            LOG.info(LogModule.SECURITY, "", dede);
                            handler.onASYDecryptDataComplete(true, "", dede,data);
                        }
                        @Override
                        public void onError(String e) {
                            LOG.info(LogModule.SECURITY, "", e);
                            handler.onASYDecryptDataComplete(false, "" + e + "]", null,data);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            handler.onASYDecryptDataComplete(false, "解密失败 [发生异常]", null, data);
        }

    }

    /**
     * Two stages. queryEncPrivateKey opens the certificate's enveloped private key with version
     * and mode, and privateKeyDecryptData then uses that key. The parsed key arrives in the
     * callback parameter named pin.
     */
    @Override
    public void decryptData(final EnumAlgorithm algorithm, final SecurityUser user, final int version, final int mode,
            final String dataString, final ISecurityResultHandler handler) {
        queryEncPrivateKey(algorithm, user, version, mode, new SecurityResultHandlerAdapter() {
            @Override
            public boolean isCanceled() {
                return handler.isCanceled();
            }

            @Override
            public void onQueryEncPrivateKey(boolean success, String message, String pin) {
                super.onQueryEncPrivateKey(success, message, pin);
                if (success) {
                    privateKeyDecryptData(algorithm, pin, dataString, handler);
                } else {
                    handler.onDecryptDataComplete(false, message, null);
                }
            }
        });
    }

    /**
     * Gets the usable encryption private key. queryCert must return EXIST with a non-empty
     * encPrivate (the enveloped key from the server), and parseEnvelopePrivateKey then opens that
     * envelope. When the status is EXIST but encPrivate is empty, the failure carries queryCert's
     * null message.
     */
    @Override
    public void queryEncPrivateKey(final EnumAlgorithm algorithm, final SecurityUser user, final int version,
            final int mode, final ISecurityResultHandler handler) {
        queryCert(algorithm, user, new SecurityResultHandlerAdapter() {
            @Override
            public void onQueryCertComplete(EnumExistStatus status, String message, Cert cert) {
                super.onQueryCertComplete(status, message, cert);
                String encPrivate;
                if (status == EnumExistStatus.EXIST) { // 如果证书存在，继续解密数字信封
                    encPrivate = cert.getEncPrivate();
                } else {
                    encPrivate = null;
                }
                if (StringUtils.isNotEmpty(encPrivate)) {
                    // The parser's result is passed on, with the key in the third argument of
                    // onQueryEncPrivateKey.
                    parseEnvelopePrivateKey(algorithm, user, version, mode, encPrivate, new CertResultCallbackAdapter() {

                        @Override
                        public void onParsePrivateKeyComplete(boolean success, String messsage, String encPrivateKey) {
                            super.onParsePrivateKeyComplete(success, messsage, encPrivateKey);
                            if (success) {
                                handler.onQueryEncPrivateKey(true, null, encPrivateKey);
                            } else {
                                handler.onQueryEncPrivateKey(false, messsage, null);
                            }
                        }
                    });
                } else {
                    handler.onQueryEncPrivateKey(false, message, null);
                }
            }
        });
    }

    /**
     * Needs caUserId and pin, then hands the envelope to a manager from getCertManagerForParse.
     * That is a different factory from the getCertManager used by the other delegating calls.
     */
    private void parseEnvelopePrivateKey(EnumAlgorithm algorithm, SecurityUser user, int version, int mode,
            String dataString, CertResultCallback callback) {
        if (user == null || StringUtils.isEmpty(user.getCaUserId())
                || StringUtils.isEmpty(user.getPin())) { // 参数不合法
            LOG.warning(LogModule.SECURITY,
                    "Parse Digital envelope private key failed, parameter is invalid, algorithm: [%s], user: [%s]",
                    algorithm, user);
            callback.onParsePrivateKeyComplete(false, "", null);
            return;
        }

        BjcaCertService.getCertManagerForParse(user.getCaCompanyId(), getSanWeiConfig().getCompanyID(), getSanWeiConfig().getSecretKey())
                .parseEnvelopePrivateKey(algorithm, user, version, mode, dataString, callback);
    }

    /**
     * Gives the same tag for SM2, RSA_1024 and RSA_2048, and null for any other algorithm. A null
     * algorithm makes the switch throw NullPointerException.
     */
    private String getAlgorithmTag(EnumAlgorithm algorithm) {
        String mTag = null;
        switch (algorithm) {
            case SM2:
                mTag = tag;
                break;
            case RSA_1024:
                mTag = tag;
                break;
            case RSA_2048:
                mTag = tag;
                break;
        }
        return mTag;

    }

    /**
     * Copies the three certificate strings from the server reply and derives each public key with
     * CertFactory only when its certificate is non-empty. Any public key not derived stays at
     * whatever the new Cert holds by default, and isCertMatch compares against that value.
     */
    private Cert buildCert(EnumAlgorithm algorithm, CertInfoDataBean info) {
        Cert cert = new Cert();
        cert.setAlgorithm(algorithm);
        cert.setSignCert(info.info.signCert);
        cert.setEncCert(info.info.encCert);
        cert.setEncPrivate(info.info.encPrivate);
        if (StringUtils.isNotEmpty(cert.getSignCert())) {
            // 从证书中解析公钥
            String signPublicKey = CertFactory.getPublicKey(algorithm, cert.getSignCert());
            cert.setSignPublicKey(signPublicKey);
        }
        if (StringUtils.isNotEmpty(cert.getEncCert())) {
            // 从证书中解析公钥
            String encPublicKey = CertFactory.getPublicKey(algorithm, cert.getEncCert());
            cert.setEncPublicKey(encPublicKey);
        }
        return cert;
    }

    /**
     * Field-by-field copy of info.cert. The caller must have ruled out a null info.cert, because
     * this method does not check it.
     */
    private InnerCertInfo toInnerCertInfo(CertBaseDataBean info) {
        InnerCertInfo cert = new InnerCertInfo();
        cert.setCountry(info.cert.country);
        cert.setFrom(info.cert.from);
        cert.setHashAlg(info.cert.hashAlg);
        cert.setIssuer(info.cert.issuer);
        cert.setPubKey(info.cert.pubKey);
        cert.setSeriealNum(info.cert.seriealNum);
        cert.setSignAlg(info.cert.signAlg);
        cert.setTo(info.cert.to);
        cert.setVersion(info.cert.version);
        cert.setUser(info.cert.user);
        return cert;
    }

    /**
     * AES encryption with a HashUtils-encoded data string and key. Decoding happens inside the
     * try, so an exception gives an empty array rather than null. An empty decoded key also gives
     * an empty array, through aesCrypt.
     */
    @Override
    public byte[] encDataWithAES(EnumAESModel model, String data, String key) {
        byte[] result = null;
        try {
            byte[] dataBytes = HashUtils.decode(data);
            result = aesCrypt(0, model, dataBytes, key);
        } catch (Exception ex) {
            ex.printStackTrace();
            result = new byte[]{};
        }
        return result;
    }

    /**
     * Data that decodes to null or to no bytes returns an empty array before any key handling.
     * Otherwise it works like encDataWithAES, in mode 1.
     */
    @Override
    public byte[] decryptDataWithAES(EnumAESModel model, String data, String key) {
        byte[] dataBytes = HashUtils.decode(data);
        if (dataBytes == null || dataBytes.length == 0) {
            return new byte[]{};
        }
        byte[] result = null;
        try {
            result = aesCrypt(1, model, dataBytes, key);
        } catch (Exception ex) {
            ex.printStackTrace();
            result = new byte[]{};
        }
        return result;
    }

    /**
     * Same as decryptDataWithAES, but the key is already raw bytes, so the decoding and empty-key
     * check of aesCrypt are skipped.
     */
    @Override
    public byte[] decryptByteDataWithAES(EnumAESModel model, String data, byte[] key) {
        byte[] dataBytes = HashUtils.decode(data);
        if (dataBytes == null || dataBytes.length == 0) {
            return new byte[]{};
        }
        byte[] result = null;
        try {
            result = aesCryptBytes(1, model, dataBytes, key);
        } catch (Exception ex) {
            ex.printStackTrace();
            result = new byte[]{};
        }
        return result;
    }

    /**
     * Decodes the key with HashUtils and returns an empty array when it yields no bytes, so the
     * SDK is never called with an empty key.
     */
    private byte[] aesCrypt(int mode, EnumAESModel model, byte[] data, String key)
            throws Exception {
        byte[] keyByte = HashUtils.decode(key);
        if (keyByte == null || keyByte.length == 0) {
            return new byte[]{};
        }
        return aesCryptBytes(mode, model, data, keyByte);
    }

    /**
     * Runs AES through the SM2 BusinessModel whatever certificate algorithm the caller uses. mode
     * selects the direction (0 in the encrypt entry point, 1 in the decrypt ones). An IV is
     * supplied only for CBC; other modes pass null.
     */
    private byte[] aesCryptBytes(int mode, EnumAESModel model, byte[] data, byte[] key)
            throws Exception {
        byte[] ivBytes = null;
        if (model == EnumAESModel.CBC) {
            ivBytes = "".getBytes();
        }
        BusinessModel businessModel = createBusinessModel(EnumAlgorithm.SM2);
        byte[] result = businessModel.AESSymEnDecrypt(mode, model.getValue(), key, data, 33, ivBytes);
        return result;
    }

    /** 注册用户 */
    private void registerUser(final SecurityUser user, final CertResultCallback callback) {
        // Needs caUserId and pin. Every callback call is null-checked, so a null callback turns
        // this into a fire-and-forget registration.
        if (user == null || StringUtils.isEmpty(user.getCaUserId())
                || StringUtils.isEmpty(user.getPin())) { // 参数不合法
            LOG.warning(LogModule.SECURITY, "Register user failed, parameter is invalid, user: [%s]", user);
            if (callback != null) {
                callback.onRegisterUserComplete(false, "注册用户失败 [参数不合法]");
            }
            return;
        }
        LOG.info(LogModule.SECURITY, "Start register user, user: [%s]", user);
        try {
            // Registers the user on the server before any key or order work. The company name
            // falls back to the literal "companyName" when the user has none, and phone and email
            // are fixed literals.
            createPostModel().register(user.getCaUserId(), "123456",
                    StringUtils.isNotEmpty(user.getCompanyName()) ? user.getCompanyName():"companyName",
                    "phone", "email", new ILoginReturnListener() {

                        @Override
                        public void onSuccess() {
                            LOG.info(LogModule.SECURITY, "Register user success, user: [%s]", user);
                            if (callback != null) {
                                callback.onRegisterUserComplete(true, null);
                            }
                        }

                        @Override
                        public void onError(String errorCode) {
                            // One specific extracted error code, the literal compared here, is
                            // treated and logged as a successful registration, so callers continue
                            // as if it succeeded. Any other code fails, with the raw errorCode in
                            // the message.
                            if ("".equals(StringUtils.getErrorCode(errorCode))) {
                                LOG.info(LogModule.SECURITY, "Register user success, user: [%s] error:[%s]", user, errorCode);
                                if (callback != null) {
                                    callback.onRegisterUserComplete(true, null);
                                }
                            } else {
                                LOG.warning(LogModule.SECURITY, "Register user failed, user: [%s], errorCode: [%s]", user, errorCode);
                                if (callback != null) {
                                    callback.onRegisterUserComplete(false, String.format("注册用户失败 [%s]", errorCode));
                                }
                            }
                        }
            });
        } catch (Exception e) {
            LOG.warning(LogModule.SECURITY, e, "Register user error, user: [%s]", user);
            if (callback != null) {
                callback.onRegisterUserComplete(false, "注册用户失败 [发生异常]");
            }
        }
    }

    /**
     * Makes sure a local key exists and returns its public key as the message on success.
     * NOT_EXIST triggers generateKey with the key length, caUserId, pin and the user's DN. EXIST
     * reuses the key that queryKeyExist found. UNKNOWN and EXCEPTION fail, passing on the text
     * queryKeyExist placed in its publicKey slot, which in those cases is an error message.
     * Callers read the success message as the public key and store it with setSignPubkey.
     */
    private void generateKeyIfAbsent(final EnumAlgorithm algorithm, final SecurityUser user,
                                            final CertResultCallback callback) {
        if (user == null || StringUtils.isEmpty(user.getCaUserId())
                || StringUtils.isEmpty(user.getPin())) { // 参数不合法
            LOG.warning(LogModule.SECURITY, "Generate Key failed, parameter is invalid, algorithm: [%s], user: [%s]", algorithm, user);
            callback.onGenerateKeyComplete(false, "生成密钥失败 [参数不合法]");
            return;
        }
        // 先检查密钥是否存在，不存在时，生成密钥
        queryKeyExist(algorithm, user, new CertResultCallbackAdapter() {
            @Override
            public void onQueryKeyExistComplete(EnumExistStatus status, String publicKey) {
                super.onQueryKeyExistComplete(status, publicKey);
                switch (status) {
                    case NOT_EXIST:
                        try {
                            LOG.info(LogModule.SECURITY, "Start generate key, algorithm: [%s], user: [%s]",
                                    algorithm, user);
                            createBusinessModel(algorithm).generateKey(algorithm.getLength(), user.getCaUserId(),
                                    user.getPin(), user.getDn(),
                                    new BaseListener() {

                                        @Override
                                        public void onSuccess(String publicKey) {
                                            // A generation that succeeds but returns no public key
                                            // is reported as a failure, because callers need the
                                            // key.
                                            if (StringUtils.isNotEmpty(publicKey)) { // 如果查询出公钥
                                                LOG.info(LogModule.SECURITY, "Generate key success, algorithm: [%s], user: [%s], publicKey: [%s]",
                                                        algorithm, user, publicKey);
                                                callback.onGenerateKeyComplete(true, publicKey);
                                            } else { // 查询不出来公钥
                                                LOG.warning(LogModule.SECURITY, "Generate key failed, algorithm: [%s], user: [%s]",
                                                        algorithm, user);
                                                callback.onGenerateKeyComplete(false, String.format("生成密钥失败 [未知错误]"));
                                            }
                                        }

                                        @Override
                                        public void onError(String errorCode) {
                                            LOG.warning(LogModule.SECURITY, "Generate key failed, algorithm: [%s], user: [%s], errorCode: [%s]",
                                                    algorithm, user, errorCode);
                                            callback.onGenerateKeyComplete(false, String.format("生成密钥失败 [%s]", errorCode)); // 生成密钥失败
                                        }
                                    });
                        } catch (Exception e) {
                            LOG.warning(LogModule.SECURITY, e, "Generate key error, algorithm: [%s], user: [%s]",
                                    algorithm, user);
                            callback.onGenerateKeyComplete(false, String.format("生成密钥失败 [发生异常]")); // 生成密钥失败
                        }
                        break;
                    case EXIST:
                        callback.onGenerateKeyComplete(true, publicKey);
                        break;
                    case UNKNOWN:
                    case EXCEPTION:
                        // For these statuses, queryKeyExist fills the second argument with an
                        // error message, so it is passed on as the failure text.
                        callback.onGenerateKeyComplete(false, publicKey);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Decides whether a key already exists, starting from the certificate. EXIST returns the
     * signing public key derived from the certificate. NOT_EXIST asks the SDK's keyExist for a
     * local key. UNKNOWN and EXCEPTION pass on queryCert's status and message. So a certificate
     * whose key does not match the user gives EXCEPTION and stops key generation, instead of
     * creating a new key.
     */
    private void queryKeyExist(final EnumAlgorithm algorithm, final SecurityUser user,
                                      final CertResultCallback callback) {
        if (user == null || StringUtils.isEmpty(user.getCaUserId())) { // 参数不合法
            LOG.warning(LogModule.SECURITY, "Query key exist failed, parameter is invalid, algorithm: [%s], user: [%s]", algorithm, user);
            callback.onQueryKeyExistComplete(EnumExistStatus.UNKNOWN, "");
            return;
        }

        // 先查询证书
        queryCert(algorithm, user, new SecurityResultHandlerAdapter() {

            @Override
            public void onQueryCertComplete(EnumExistStatus status, String message, final Cert cert) {
                super.onQueryCertComplete(status, message, cert);
                switch (status) {
                    case EXIST: {
                        // 证书存在时，返回签名公钥
                        callback.onQueryKeyExistComplete(EnumExistStatus.EXIST, cert.getSignPublicKey()); // 密钥存在
                        break;
                    }
                    case NOT_EXIST:
                        // 证书不存在时，查询本地密钥是否存在
                        LOG.info(LogModule.SECURITY, "Start query key exist, algorithm: [%s], user: [%s]",
                                algorithm, user);
                        try {
                            createBusinessModel(algorithm).keyExist(algorithm.getLength(), user.getCaUserId(),
                                    new BaseListener() {

                                        @Override
                                        public void onSuccess(String publicKey) {
                                            // An empty public key from keyExist counts as "no
                                            // key", so generateKeyIfAbsent goes on to create one.
                                            if (StringUtils.isNotEmpty(publicKey)) { // 如果查询出公钥
                                                LOG.info(LogModule.SECURITY, "Query key exist success, key exist, algorithm: [%s], user: [%s], info: [%s]",
                                                        algorithm, user, publicKey);
                                                callback.onQueryKeyExistComplete(EnumExistStatus.EXIST, publicKey); // 密钥存在
                                            } else { // 查询不出来公钥
                                                LOG.warning(LogModule.SECURITY, "Query key exist success, key does not exist, algorithm: [%s], user: [%s]",
                                                        algorithm, user);
                                                callback.onQueryKeyExistComplete(EnumExistStatus.NOT_EXIST, "");
                                            }
                                        }

                                        @Override
                                        public void onError(String errorCode) {
                                            // Same error mapping as queryCert: only codes in
                                            // unknownErrorCodes give UNKNOWN, and every other
                                            // error means the key is missing.
                                            if (errorCode != null
                                                    && unknownErrorCodes.contains(StringUtils.getErrorCode(errorCode))) {// 未知错误
                                                LOG.warning(LogModule.SECURITY, "Query key exist failed, algorithm: [%s], user: [%s], errorCode: [%s]",
                                                        algorithm, user, errorCode);
                                                callback.onQueryKeyExistComplete(EnumExistStatus.UNKNOWN,
                                                        String.format("", errorCode));
                                            } else {
                                                LOG.warning(LogModule.SECURITY, "Query key exist success, key does not exist, algorithm: [%s], user: [%s], errorCode: [%s]",
                                                        algorithm, user, errorCode);
                                                callback.onQueryKeyExistComplete(EnumExistStatus.NOT_EXIST, ""); // 密钥不存在
                                            }
                                        }
                                    });
                        } catch (Exception e) {
                            LOG.warning(LogModule.SECURITY, e, "Query key exist error, algorithm: [%s], user: [%s]",
                                    algorithm, user);
                            callback.onQueryKeyExistComplete(EnumExistStatus.UNKNOWN, "查询密钥失败 [发生异常]");
                        }
                        break;
                    case UNKNOWN:
                    case EXCEPTION:
                        // 查询证书时，证书异常，直接返回异常
                        callback.onQueryKeyExistComplete(status, message);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Same lookup pattern as queryCert, but through PostModel.getCertInfo, returning parsed
     * certificate details as InnerCertInfo instead of raw certificates. A reply without info.cert,
     * or an error code not in unknownErrorCodes, gives NOT_EXIST. Listed codes and exceptions give
     * UNKNOWN.
     */
    private void queryCertInfo(final EnumAlgorithm algorithm, final SecurityUser user,
                               final CertResultCallback callback) {
        if (user == null || StringUtils.isEmpty(user.getCaUserId())) { // 参数不合法
            LOG.warning(LogModule.SECURITY, "Query cert info failed, parameter is invalid, algorithm: [%s], user: [%s]",
                    algorithm, user);
            callback.onQueryCertInfoComplete(EnumExistStatus.UNKNOWN, "", null);
            return;
        }
        LOG.info(LogModule.SECURITY, "Start query cert info, algorithm: [%s], user: [%s]",
                algorithm, user);
        try {
            String type = getAlgorithmTag(algorithm);
            createPostModel().getCertInfo(user.getCaUserId(), algorithm.getLength(), type, new ICertListReturnListener() {

                @Override
                public void onSuccess(CertBaseDataBean info) {
                    if (info == null || info.cert == null) {
                        LOG.warning(LogModule.SECURITY, "Query cert info success, cert info does not exist, algorithm: [%s], user: [%s]",
                                algorithm, user);
                        callback.onQueryCertInfoComplete(EnumExistStatus.NOT_EXIST, "证书信息不存在", null); // 证书信息不存在
                    } else {
                        InnerCertInfo certInfo = toInnerCertInfo(info);
                        LOG.info(LogModule.SECURITY, "Query cert info success, cert info exist, algorithm: [%s], user: [%s], certInfo: [%s]",
                                algorithm, user, certInfo);
                        callback.onQueryCertInfoComplete(EnumExistStatus.EXIST, null, certInfo); // 证书信息存在
                    }
                }

                @Override
                public void onError(String errorCode) {
                    if (errorCode != null
                            && unknownErrorCodes.contains(StringUtils.getErrorCode(errorCode))) {// 未知错误
                        LOG.warning(LogModule.SECURITY, "Query cert info failed, algorithm: [%s], user: [%s], errorCode: [%s]",
                                algorithm, user, errorCode);
                        callback.onQueryCertInfoComplete(EnumExistStatus.UNKNOWN,
                                String.format("", errorCode), null);
                    } else {
                        LOG.warning(LogModule.SECURITY, "Query cert info success, cert info does not exist, algorithm: [%s], user: [%s]",
                                algorithm, user);
                        callback.onQueryCertInfoComplete(EnumExistStatus.NOT_EXIST, "证书信息不存在", null); // 证书信息不存在
                    }
                }
            });
        } catch (Exception e) {
            LOG.warning(LogModule.SECURITY, e, "Query cert info error, algorithm: [%s], user: [%s]",
                    algorithm, user);
            if (callback != null) {
                callback.onQueryCertInfoComplete(EnumExistStatus.UNKNOWN, "查询证书信息失败 [发生异常]", null);
            }
        }
    }

    /**
     * Produces the bytes that get signed or verified; every path reports through
     * onHashDataComplete. With needHash false, the decoded input is returned unchanged as success.
     * For SM2 the input goes to sm3HashData, which also needs the local public key. Other
     * algorithms get a SHA1 digest with its algorithm encoding. The input must be in the encoding
     * HashUtils.decode reads.
     */
    private void hashForSignature(boolean needHash, final EnumAlgorithm algorithm,
                                            final SecurityUser user, String hashData,
                                            final CertResultCallback callback) {
        if (needHash) {
            if (algorithm == EnumAlgorithm.SM2) {
                LOG.info(LogModule.SECURITY, "", "");
                sm3HashData(algorithm, user, hashData, new CertResultCallbackAdapter() {
                    @Override
                    public void onSm3HashComplete(boolean success, String message, byte[] hashDataBytes) {
                        super.onSm3HashComplete(success, message, hashDataBytes);
                        LOG.info(LogModule.SECURITY, "",
                                "" + message);
                        callback.onHashDataComplete(success, message, hashDataBytes);
                    }
                });
            } else {
                // 数据转换成字节
                byte[] dataBytes = HashUtils.decode(hashData);
                // Synchronous and outside any try; an exception here propagates to whoever called
                // hashForSignature.
                byte[] hashDataBytes = createBusinessModel(algorithm).hashDataAndEncodeHashAlg(dataBytes, "SHA1");
                if (hashDataBytes != null && hashDataBytes.length > 0) {
                    LOG.info(LogModule.SECURITY, "hashDataAndEncodeHashAlg success, algorithm: [%s], user: [%s], plaintext: [%s]",
                            algorithm, user, hashData);
                    callback.onHashDataComplete(true, "", hashDataBytes);
                } else {
                    LOG.warning(LogModule.SECURITY, "hashDataAndEncodeHashAlg failed, algorithm: [%s], user: [%s], plaintext: [%s]",
                            algorithm, user, hashData);
                    callback.onHashDataComplete(false, "", new byte[]{});
                }
            }
        } else {
            // No hashing: the caller has already supplied a digest, so only decoding remains.
            callback.onHashDataComplete(true, "", HashUtils.decode(hashData));
        }
    }

    /**
     * SM3 preprocessing for SM2 also hashes in the signer's public key, so getPublicKey2 runs
     * first. If no key is available, the failure message from getPublicKey2 is passed through with
     * an empty byte array.
     */
    private void sm3HashData(final EnumAlgorithm algorithm, final SecurityUser user, final String plaintext,
            final CertResultCallback callback) {
        getPublicKey2(algorithm, user, new CertResultCallbackAdapter() {
            @Override
            public void onGetPublicKeyComplete(boolean success, String message, final String publicKey) {
                super.onGetPublicKeyComplete(success, message, publicKey);
                // Taken after the public key has arrived, so costTime measures only the SM3 call.
                final long startTime = System.currentTimeMillis();
                if (StringUtils.isNotEmpty(publicKey)) {
                    LOG.info(LogModule.SECURITY, "",
                            "" + plaintext);
                    byte[] publicKeyBytes = HashUtils.decode(publicKey);
                    byte[] plaintextBytes = HashUtils.decode(plaintext);
                    try {
                        byte[] hashedBytes = createBusinessModel(algorithm).
                                SM3DataWithPublicKey(publicKeyBytes, plaintextBytes);
                        // A null or empty digest counts as a failure, so an empty array is never
                        // signed as if it were a digest.
                        if (hashedBytes != null && hashedBytes.length > 0) {
                            long costTime = System.currentTimeMillis() - startTime;
                            String hashDataString = HashUtils.encode(hashedBytes);
                            LOG.info(LogModule.SECURITY, "SM3DataWithPublicKey success, algorithm: [%s], user: [%s], plaintext: [%s], hashDataString: [%s], costTime: [%s]",
                                    algorithm, user, plaintext, hashDataString, costTime);
                            callback.onSm3HashComplete(true, "", hashedBytes);
                        } else {
                            LOG.warning(LogModule.SECURITY, "SM3DataWithPublicKey failed, algorithm: [%s], user: [%s], plaintext: [%s]",
                                    algorithm, user, plaintext);
                            callback.onSm3HashComplete(false, "", new byte[]{});
                        }
                    } catch (Exception e) {
                        LOG.warning(LogModule.SECURITY, e, "SM3DataWithPublicKey error, algorithm: [%s], user: [%s], plaintext: [%s]",
                                algorithm, user, plaintext);
                        callback.onSm3HashComplete(false, "SM3预处理失败 [发生异常]", new byte[]{});
                    }
                } else {
                    callback.onSm3HashComplete(false, message, new byte[]{});
                }
            }
        });
    }

    /**
     * Reads the local public key for caUserId from the SDK. Only caUserId is checked. The SDK call
     * is outside any try, so an exception while building the model reaches the caller.
     */
    private void getPublicKey2(EnumAlgorithm algorithm, SecurityUser user,
                                      final CertResultCallback callback) {
        if (user == null || StringUtils.isEmpty(user.getCaUserId())) { // 参数不合法
            LOG.warning(LogModule.SECURITY,
                    "Get public key failed, parameter is invalid, algorithm: [%s], user: [%s]",
                    algorithm, user);
            callback.onGetPublicKeyComplete(false, "查询公钥失败 [参数不合法]", (String) null);
            return;
        }
        LOG.info(LogModule.SECURITY,
                "Start get public key, algorithm: [%s], user: [%s]",
                algorithm, user);
        createBusinessModel(algorithm).getPublicKey(
                algorithm.getLength(),
                user.getCaUserId(), new BaseListener() {

                    @Override
                    public void onSuccess(String data) {
                        if (StringUtils.isNotEmpty(data)) {
                            LOG.info(LogModule.SECURITY,
                                    "Get public key success, algorithm: [%s], user: [%s], publicKey: [%s]",
                                    algorithm, user, data);
                            callback.onGetPublicKeyComplete(true, "", data);
                        } else {
                            // An empty success result is routed through onError with the same
                            // literal that onError checks for, so it gets the fixed "local key
                            // missing or CA password wrong" message.
                            onError("");
                        }
                    }

                    @Override
                    public void onError(String errorText) {
                        String errorCode = "".equals(errorText) ?
                                "本地密钥不存在或CA证书密码错误" : errorText;
                        // Every failure message is wrapped in the same "query public key failed"
                        // prefix before it is logged and reported.
                        errorCode = String.format("查询公钥失败 [%s]", errorCode);
                        LOG.warning(LogModule.SECURITY,
                                "Get public key fail, algorithm: [%s], user: [%s], errorMsg: [%s]",
                                algorithm, user, errorCode);
                        callback.onGetPublicKeyComplete(false, errorCode, (String) null);
                    }
                });
    }

    /**
     * Registers the user and then lets the cert manager create the apply order. Unlike the modify,
     * recover and update-date orders, it does not run generateKeyIfAbsent first. A failed
     * registration reports code "1" with registerUser's message.
     */
    @Override
    public void createApplyCertOrder(final CAToken token, final EnumAlgorithm algorithm, final SecurityUser user,
                                     final String certPIN, final InvoiceTitle title, final ISecurityResultHandler handler) {
        registerUser(user, new CertResultCallbackAdapter() {
            @Override
            public void onRegisterUserComplete(boolean success, String message) {
                super.onRegisterUserComplete(success, message);
                if (success) {
                    BjcaCertService.getCertManager(user.getCaCompanyId(), getSanWeiConfig().getCompanyID(), getSanWeiConfig().getSecretKey())
                            .createApplyCertOrder(token, algorithm, user, certPIN, title, handler);
                } else {
                    handler.onCreateApplyCertOrderComplete("1", message, null);
                }
            }
        });
    }

    @Override
    public void createModifyCertOrder(final String remarks, final CAToken token, final EnumAlgorithm algorithm, final SecurityUser user,
                                      final String certPIN, final InvoiceTitle title, final ISecurityResultHandler handler) {
        registerUser(user, new CertResultCallbackAdapter() {
            @Override
            public void onRegisterUserComplete(boolean success, String message) {
                super.onRegisterUserComplete(success, message);
                if (success) {
                    // A modify order needs the current signing public key on the user, so the key
                    // is found or created and stored before the cert manager is called.
                    generateKeyIfAbsent(algorithm, user, new CertResultCallbackAdapter() {
                        @Override
                        public void onGenerateKeyComplete(boolean success, String message) {
                            super.onGenerateKeyComplete(success, message);
                            if (success) {
                                user.setSignPubkey(message);
                                LOG.info(LogModule.SECURITY, "变更证书赋值公钥", user.getSignPubkey() + "::" + message);

                                BjcaCertService.getCertManager(user.getCaCompanyId(), getSanWeiConfig().getCompanyID(), getSanWeiConfig().getSecretKey())
                                        .createModifyCertOrder(remarks, token, algorithm, user, certPIN, title, handler);
                            } else {
                                handler.onCreateModifyCertOrderComplete("1", message, null);
                            }
                        }
                    });
                } else {
                    handler.onCreateModifyCertOrderComplete("1", message, null);
                }
            }
        });

    }

    @Override
    public void modifyCert(List<EnumAlgorithm> algorithms,final SecurityUser user, final int mode, final ISecurityResultHandler handler) {
    }

    /**
     * Mutable accumulator shared by the fan-out callbacks. success starts true and is only ever
     * set to false; message keeps the text of the last failure to arrive.
     */
    private static class ApplyResult {
        private boolean success = true;

        private String message;
    }

    /**
     * Same chain as createModifyCertOrder (register, ensure key, store public key). It then calls
     * the cert manager's createRenewCertOrder and reports failures through
     * onCreateRecoverCertOrderComplete.
     */
    @Override
    public void createRecoverCertOrder(final String remarks, final CAToken token, final EnumAlgorithm algorithm, final SecurityUser user,
                                       final String certPIN, final InvoiceTitle title, final ISecurityResultHandler handler) {
        // 先注册用户
        registerUser(user, new CertResultCallbackAdapter() {
            @Override
            public void onRegisterUserComplete(boolean success, String message) {
                super.onRegisterUserComplete(success, message);
                if (success) {
                    generateKeyIfAbsent(algorithm, user, new CertResultCallbackAdapter() {
                        @Override
                        public void onGenerateKeyComplete(boolean success, String message) {
                            super.onGenerateKeyComplete(success, message);
                            if (success) {
                                user.setSignPubkey(message);
                                LOG.info(LogModule.SECURITY, "恢复证书赋值公钥", user.getSignPubkey() + "::" + message);

                                BjcaCertService.getCertManager(user.getCaCompanyId(), getSanWeiConfig().getCompanyID(), getSanWeiConfig().getSecretKey())
                                        .createRenewCertOrder(remarks, token, algorithm, user, certPIN, title, handler);
                            } else {
                                handler.onCreateRecoverCertOrderComplete("1", message, null);
                            }
                        }
                    });
                } else {
                    handler.onCreateRecoverCertOrderComplete("1", message, null);
                }
            }
        });
    }

    /**
     * Register, ensure a key and store its public key, then pass startDate and endDate unchanged
     * to the cert manager's createUpdateCertDateOrder. Both failure paths report code "1" with the
     * failing step's message.
     */
    @Override
    public void createUpdateCertDateOrder(final EnumAlgorithm algorithm, final SecurityUser user,
                                          String startDate, String endDate, final ISecurityResultHandler handler) {
        registerUser(user, new CertResultCallbackAdapter() {
            @Override
            public void onRegisterUserComplete(boolean success, String message) {
                super.onRegisterUserComplete(success, message);
                if (success) {
                    generateKeyIfAbsent(algorithm, user, new CertResultCallbackAdapter() {
                        @Override
                        public void onGenerateKeyComplete(boolean success, String message) {
                            super.onGenerateKeyComplete(success, message);
                            if (success) {
                                user.setSignPubkey(message);
                                LOG.info(LogModule.SECURITY, "续费证书赋值公钥", user.getSignPubkey() + "::" + message);

                                BjcaCertService.getCertManager(user.getCaCompanyId(), getSanWeiConfig().getCompanyID(), getSanWeiConfig().getSecretKey())
                                        .createUpdateCertDateOrder(algorithm, user, startDate, endDate, handler);
                            } else {
                                handler.onCreateUpdateCertDateOrderComplete("1", message, null);
                            }
                        }
                    });
                } else {
                    handler.onCreateUpdateCertDateOrderComplete("1", message, null);
                }
            }
        });

    }


}
