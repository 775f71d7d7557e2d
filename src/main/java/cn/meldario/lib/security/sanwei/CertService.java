/*
 * Contract for CA certificate life-cycle operations and order creation, with results given through
 * CertResultCallback or ISecurityResultHandler. Only applyCert and delayCert are abstract; every
 * other method has a default, either an empty body or a forward to a twin method. Two pairs of
 * defaults forward to each other, so an implementation must override at least one method of each
 * pair it calls.
 */
package cn.meldario.lib.security.sanwei;

import cn.meldario.lib.security.core.CertResultCallback;
import cn.meldario.lib.security.core.ISecurityResultHandler;
import cn.meldario.lib.security.model.EnumAlgorithm;
import cn.meldario.lib.security.model.InvoiceTitle;
import cn.meldario.lib.security.model.SecurityUser;
import cn.meldario.lib.security.model.net.CAToken;

import java.util.Date;
import java.util.List;

/**
 * 证书服务（CA后端）。BjcaCertManager与SanweiCertService各实现其中一部分，其余为空实现；
 * getSupportedAlgorithms≡supportedAlgorithms、parseEnvelopePrivateKey≡parseDigitalEnvelope 互相转发，实现类重写其中一个。
 */
public interface CertService {

    /**
     * If neither this nor supportedAlgorithms is overridden, the two defaults call each other
     * without end and the call fails with StackOverflowError.
     */
    default List<EnumAlgorithm> getSupportedAlgorithms() {
        return supportedAlgorithms();
    }

    default List<EnumAlgorithm> supportedAlgorithms() {
        return getSupportedAlgorithms();
    }

    /**
     * Arguments pass through by position: keyIndex, keyServer and digitalEnvelope arrive in
     * parseDigitalEnvelope as signMenthodFlag, encryptMenthodFlag and userSignPubkey. As with the
     * algorithm pair, one of the two must be overridden to avoid endless mutual recursion.
     */
    default void parseEnvelopePrivateKey(EnumAlgorithm algorithm, SecurityUser user, int keyIndex, int keyServer,
                                         String digitalEnvelope, CertResultCallback callback) {
        parseDigitalEnvelope(algorithm, user, keyIndex, keyServer, digitalEnvelope, callback);
    }

    default void parseDigitalEnvelope(EnumAlgorithm algorithm, SecurityUser user, int signMenthodFlag,
                                      int encryptMenthodFlag, String userSignPubkey, CertResultCallback callback) {
        parseEnvelopePrivateKey(algorithm, user, signMenthodFlag, encryptMenthodFlag, userSignPubkey, callback);
    }

    /**
     * This and the other empty defaults do nothing. A callback or result handler passed to an
     * operation the implementation does not override is never called, and the caller gets no
     * result.
     */
    default void notifyPayStatus(EnumAlgorithm algorithm, SecurityUser user, String tradeNo) {
    }

    /**
     * One of the two abstract methods: every implementation must supply applyCert and delayCert.
     */
    void applyCert(EnumAlgorithm algorithm, SecurityUser user, int certValidityPeriod, CertResultCallback callback);

    default void applyCertByToken(CAToken caToken, EnumAlgorithm algorithm, SecurityUser user, String userSignPubkey,
                                  InvoiceTitle invoiceTitle, ISecurityResultHandler resultHandler) {
    }

    default void modifyCert(EnumAlgorithm algorithm, SecurityUser user, int certValidityPeriod, CertResultCallback callback) {
    }

    default void changeCert(String orgName, CAToken token, EnumAlgorithm algorithm, SecurityUser user,
                            String enterpriseCreditCode, InvoiceTitle invoiceTitle, ISecurityResultHandler resultHandler) {
    }

    void delayCert(EnumAlgorithm algorithm, String alias, SecurityUser user, Date endDate, CertResultCallback callback);

    default void queryCert(EnumAlgorithm algorithm, SecurityUser user, String userSignPubkey) {
    }

    default void recoverCert(String orgName, CAToken token, EnumAlgorithm algorithm, SecurityUser user,
                             String enterpriseCreditCode, InvoiceTitle invoiceTitle, ISecurityResultHandler resultHandler) {
    }

    default void renewCert(EnumAlgorithm algorithm, SecurityUser user, String invoiceTitleId, String orderTemplateId,
                           ISecurityResultHandler resultHandler) {
    }

    default void revokeCert(EnumAlgorithm algorithm, SecurityUser user, int signMenthodFlag, CertResultCallback callback) {
    }

    default void createApplyCertOrder(CAToken token, EnumAlgorithm algorithm, SecurityUser user, String orderId,
                                      InvoiceTitle invoiceTitle, ISecurityResultHandler handler) {
    }

    default void createModifyCertOrder(String oldenvsn, CAToken token, EnumAlgorithm algorithm, SecurityUser user,
                                       String orderId, InvoiceTitle invoiceTitle, ISecurityResultHandler handler) {
    }

    default void createUpdateCertDateOrder(EnumAlgorithm algorithm, SecurityUser user, String envsn, String orderId,
                                           ISecurityResultHandler handler) {
    }

    default void createRenewCertOrder(String oldenvsn, CAToken token, EnumAlgorithm algorithm, SecurityUser user,
                                      String orderId, InvoiceTitle invoiceTitle, ISecurityResultHandler handler) {
    }
}
