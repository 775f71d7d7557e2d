/*
 * Carries what is needed to open a digital envelope and then decrypt data with it: the
 * certificate's ids and PIN, the certificate algorithm, the symmetric cipher mode, the envelope
 * itself and the ciphertext. The nested enum names the two AES modes that
 * symmetricEncryptAlgorithm can hold.
 */
package cn.meldario.lib.security.model.js;

import android.support.annotation.Keep;
import cn.talrolor.lib.util.text.StringUtils;
import cn.meldario.lib.security.model.EnumAlgorithm;

/**
 * 解密数字信封及数据参数
 */
@Keep
public class DecryptDigitalEnvelopeAndDataJSParameter {
    private String caId;
    private String caUserId;
    private String pin;
    private EnumAlgorithm certAlgorithm;
    /**
     * Stays null until set, and a null value makes isValid fail.
     */
    private SymmetricEncryptAlgorithm symmetricEncryptAlgorithm;
    private String digitalEnvelope;
    private String ciphertext;

    public String getCaId() {
        return caId;
    }

    public void setCaId(String caId) {
        this.caId = caId;
    }

    public String getCaUserId() {
        return caUserId;
    }

    public void setCaUserId(String caUserId) {
        this.caUserId = caUserId;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public EnumAlgorithm getCertAlgorithm() {
        return certAlgorithm;
    }

    public void setCertAlgorithm(EnumAlgorithm certAlgorithm) {
        this.certAlgorithm = certAlgorithm;
    }

    public SymmetricEncryptAlgorithm getSymmetricEncryptAlgorithm() {
        return symmetricEncryptAlgorithm;
    }

    public void setSymmetricEncryptAlgorithm(SymmetricEncryptAlgorithm symmetricEncryptAlgorithm) {
        this.symmetricEncryptAlgorithm = symmetricEncryptAlgorithm;
    }

    public String getDigitalEnvelope() {
        return digitalEnvelope;
    }

    public void setDigitalEnvelope(String digitalEnvelope) {
        this.digitalEnvelope = digitalEnvelope;
    }

    public String getCiphertext() {
        return ciphertext;
    }

    public void setCiphertext(String ciphertext) {
        this.ciphertext = ciphertext;
    }

    public boolean isValid() {
        // All seven fields are required. The two enum fields are only null-checked and the five
        // strings must pass StringUtils.isNotEmpty, so missing any one of them returns false.
        return StringUtils.isNotEmpty(caId) && StringUtils.isNotEmpty(caUserId) && StringUtils.isNotEmpty(pin)
                && certAlgorithm != null && symmetricEncryptAlgorithm != null
                && StringUtils.isNotEmpty(digitalEnvelope) && StringUtils.isNotEmpty(ciphertext);
    }


    /**
     * 对称加密算法
     */
    public enum SymmetricEncryptAlgorithm {
        /**
         * Only two modes are defined, so symmetricEncryptAlgorithm holds null, AES_ECB or AES_CBC
         * and nothing else.
         */
        AES_ECB, AES_CBC
    }
}
