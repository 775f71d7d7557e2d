/*
 * Implements every ISecurityResultHandler callback as an empty method and isCanceled as a constant
 * false. A subclass or anonymous class therefore overrides only the results it needs. The adapter
 * holds no state, and any callback left as is silently drops its result, error message included,
 * so a caller that cares about failures must override the matching method.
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
 * ISecurityResultHandler的空实现，按需重写
 */
public class SecurityResultHandlerAdapter implements ISecurityResultHandler {

    /**
     * Drops the PIN as well as the code, so a caller that needs the entered PIN has to override
     * this.
     */
    @Override
    public void onPinInputComplete(String code, String errorMsg, String pin) {
    }

    @Override
    public void onApplyCertComplete(boolean success, String errorMsg, List<Cert> certs) {
    }

    @Override
    public void onUpdateCertDateComplete(boolean success, String errorMsg, List<Cert> certs) {
    }

    @Override
    public void onModifyCertComplete(boolean success, String errorMsg, List<Cert> certs) {
    }

    @Override
    public void onQueryCertStatusComplete(List<GetCertStatusResult> results) {
    }

    @Override
    public void onSignatureComplete(boolean success, String errorMsg, String signature) {
    }

    @Override
    public void onVerifySignatureComplete(boolean success, String errorMsg) {
    }

    @Override
    public void onEncDataComplete(boolean success, String errorMsg, String ciphertext) {
    }

    @Override
    public void onDecryptDataComplete(boolean success, String errorMsg, String plaintext) {
    }

    @Override
    public void onASYDecryptDataComplete(boolean success, String errorMsg, String plaintext, String ciphertext) {
    }

    /**
     * The byte and file AES results are discarded unless overridden; the File argument is not
     * touched here.
     */
    @Override
    public void onDecryptDataWithAESComplete(boolean success, String errorMsg, byte[] plaintext) {
    }

    @Override
    public void onDecryptFileWithAESComplete(boolean success, String errorMsg, File plaintextFile) {
    }

    @Override
    public void onBatchDecryptDatasComplete(boolean success, String errorMsg, List<DecryptResult> results) {
    }

    @Override
    public void onUpdatePinComplete(boolean success, String errorMsg) {
    }

    @Override
    public void onQueryCertsComplete(EnumExistStatus existStatus, String errorMsg, List<Cert> certs) {
    }

    @Override
    public void onQueryCertComplete(EnumExistStatus existStatus, String errorMsg, Cert cert) {
    }

    @Override
    public void onQueryEncPrivateKey(boolean success, String errorMsg, String encPrivateKey) {
    }

    @Override
    public void onDecryptDigitalEnvelopeAndDataComplete(boolean success, String errorMsg, String key, String data) {
    }

    /**
     * The order callbacks left as is discard the CertOrder, including its CA order id and
     * management code.
     */
    @Override
    public void onCreateApplyCertOrderComplete(String code, String message, CertOrder order) {
    }

    @Override
    public void onCreateModifyCertOrderComplete(String code, String message, CertOrder order) {
    }

    @Override
    public void onCreateRecoverCertOrderComplete(String code, String message, CertOrder order) {
    }

    @Override
    public void onCreateUpdateCertDateOrderComplete(String code, String message, CertOrder order) {
    }

    @Override
    public boolean isCanceled() {
        // Constant false, so the adapter itself never asks the callee to stop; a subclass must
        // override isCanceled to report cancellation.
        return false;
    }
}
