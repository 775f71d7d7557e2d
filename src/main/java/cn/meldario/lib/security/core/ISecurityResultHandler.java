/*
 * Callback contract for the outcome of security operations, with one method per kind of result.
 * Most report a success flag, an error message and a payload, CA order callbacks report a string
 * code with a message and CertOrder, and certificate queries report an EnumExistStatus. isCanceled
 * lets the callee ask whether the caller still wants results.
 */
package cn.meldario.lib.security.core;

import cn.meldario.lib.security.model.Cert;
import cn.meldario.lib.security.model.CertOrder;
import cn.meldario.lib.security.model.DecryptResult;
import cn.meldario.lib.security.model.EnumExistStatus;
import cn.meldario.lib.security.model.js.GetCertStatusResult;

import java.io.File;
import java.util.List;

/**
 * 安全接口调用结果回调
 */
public interface ISecurityResultHandler {

    /** PIN输入结果：code "0"成功，"-1"取消 */
    void onPinInputComplete(String code, String errorMsg, String pin);

    void onApplyCertComplete(boolean success, String errorMsg, List<Cert> certs);

    void onUpdateCertDateComplete(boolean success, String errorMsg, List<Cert> certs);

    void onModifyCertComplete(boolean success, String errorMsg, List<Cert> certs);

    /**
     * Carries only the result list, with no success flag or error text.
     */
    void onQueryCertStatusComplete(List<GetCertStatusResult> results);

    void onSignatureComplete(boolean success, String errorMsg, String signature);

    void onVerifySignatureComplete(boolean success, String errorMsg);

    void onEncDataComplete(boolean success, String errorMsg, String ciphertext);

    void onDecryptDataComplete(boolean success, String errorMsg, String plaintext);

    /**
     * Returns the ciphertext along with the plaintext, so a caller running several decryptions can
     * pair each answer with its input.
     */
    void onASYDecryptDataComplete(boolean success, String errorMsg, String plaintext, String ciphertext);

    void onDecryptDataWithAESComplete(boolean success, String errorMsg, byte[] plaintext);

    void onDecryptFileWithAESComplete(boolean success, String errorMsg, File plaintextFile);

    void onBatchDecryptDatasComplete(boolean success, String errorMsg, List<DecryptResult> results);

    void onUpdatePinComplete(boolean success, String errorMsg);

    /**
     * Both query callbacks report an EnumExistStatus instead of a boolean, so a query can also end
     * as unknown, exception or MORE.
     */
    void onQueryCertsComplete(EnumExistStatus existStatus, String errorMsg, List<Cert> certs);

    void onQueryCertComplete(EnumExistStatus existStatus, String errorMsg, Cert cert);

    void onQueryEncPrivateKey(boolean success, String errorMsg, String encPrivateKey);

    void onDecryptDigitalEnvelopeAndDataComplete(boolean success, String errorMsg, String key, String data);

    /** 订单结果：code "0"成功，"1"失败，"2"参数不合法，"3"重复点击 */
    void onCreateApplyCertOrderComplete(String code, String message, CertOrder order);

    void onCreateModifyCertOrderComplete(String code, String message, CertOrder order);

    void onCreateRecoverCertOrderComplete(String code, String message, CertOrder order);

    void onCreateUpdateCertDateOrderComplete(String code, String message, CertOrder order);

    /** 调用方已取消（如页面已关闭）时返回true */
    boolean isCanceled();
}
