/*
 * Contract for reporting the certificate flow, with one method per step, from CA configuration and
 * token through key generation, apply, renewal and private-key parsing, to queries and hashing.
 * Three step results reach listeners through forwarding defaults. An implementation that overrides
 * a forwarding method itself stops the forwarded method from being called.
 */
package cn.meldario.lib.security.core;

import cn.meldario.lib.security.model.CACompany;
import cn.meldario.lib.security.model.Cert;
import cn.meldario.lib.security.model.EnumAlgorithm;
import cn.meldario.lib.security.model.EnumExistStatus;
import cn.meldario.lib.security.model.InnerCertInfo;
import cn.meldario.lib.security.model.net.CAToken;
import cn.meldario.lib.security.model.net.UserCA;

import java.util.List;

/**
 * 证书流程各步骤的内部回调。证书服务调用onApplyResult/onDelayResult/onDecryptResult/onEnvelopeResult，
 * 监听方实现onApplyCertResult/onDelayCertResult/onParsePrivateKeyComplete：前者默认转给后者。
 */
public interface CertResultCallback {

    void onCaConfigComplete(String caId, CACompany caCompany, String errorMsg);

    void onCaTokenComplete(CAToken caToken, List<UserCA> userCAs, String errorMsg);

    void onNotifyCreateCAComplete(boolean success, String errorMsg);

    void onNotifyUpdateCADateComplete(boolean success, String errorMsg);

    void onNotifyCreateOrderComplete(boolean success, String errorMsg);

    void onRegisterUserComplete(boolean success, String message);

    /** message：成功时为公钥，失败时为错误信息 */
    void onGenerateKeyComplete(boolean success, String message);

    /** needRepeat：证书已存在（申请失败但可查询本地证书） */
    void onApplyCertResult(boolean success, boolean needRepeat, String message, Cert cert);

    /**
     * Forwards every argument unchanged to onApplyCertResult.
     */
    default void onApplyResult(boolean success, boolean needRepeat, String message, Cert cert) {
        onApplyCertResult(success, needRepeat, message, cert);
    }

    /**
     * Has no forwarding default, so modify results arrive here directly.
     */
    void onModifyResult(boolean success, boolean needRepeat, String message, Cert cert);

    void onUpdateCertDateResult(EnumAlgorithm algorithm, boolean success, String message, Cert cert);

    void onDelayCertResult(EnumAlgorithm algorithm, String alias, boolean success, String message, Cert cert);

    /**
     * Forwards all five arguments unchanged to onDelayCertResult.
     */
    default void onDelayResult(EnumAlgorithm algorithm, String alias, boolean success, String message, Cert cert) {
        onDelayCertResult(algorithm, alias, success, message, cert);
    }

    void onParsePrivateKeyComplete(boolean success, String message, String privateKey);

    /**
     * Decrypt and envelope results both land in onParsePrivateKeyComplete, so the arguments alone
     * do not say which step produced them.
     */
    default void onDecryptResult(boolean success, String message, String privateKey) {
        onParsePrivateKeyComplete(success, message, privateKey);
    }

    default void onEnvelopeResult(boolean success, String message, String privateKey) {
        onParsePrivateKeyComplete(success, message, privateKey);
    }

    void onQueryKeyExistComplete(EnumExistStatus status, String publicKey);

    void onQueryCertInfoComplete(EnumExistStatus status, String message, InnerCertInfo certInfo);

    void onHashDataComplete(boolean success, String message, byte[] hashDataBytes);

    /**
     * A separate callback from onHashDataComplete, even though the parameters are the same.
     */
    void onSm3HashComplete(boolean success, String message, byte[] hashDataBytes);

    void onGetPublicKeyComplete(boolean success, String message, String publicKey);
}
