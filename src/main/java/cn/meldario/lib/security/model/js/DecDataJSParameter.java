/*
 * Bundles one private-key decryption request: the certificate's ids, the PIN that unlocks the key,
 * the certificate algorithm and a single ciphertext.
 */
package cn.meldario.lib.security.model.js;

import android.support.annotation.Keep;
import cn.talrolor.lib.util.text.StringUtils;
import cn.meldario.lib.security.model.EnumAlgorithm;

/**
 * 私钥解密参数
 */
@Keep
public class DecDataJSParameter {
    private String caId;
    private String caUserId;
    private String pin;
    private EnumAlgorithm certAlgorithm;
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

    public String getCiphertext() {
        return ciphertext;
    }

    public void setCiphertext(String ciphertext) {
        this.ciphertext = ciphertext;
    }

    public boolean isValid() {
        // All five fields are required. certAlgorithm is only null-checked, and the others must
        // each pass StringUtils.isNotEmpty. It is the single-item counterpart of the batch check,
        // with one ciphertext string in place of a list.
        return StringUtils.isNotEmpty(caId) && StringUtils.isNotEmpty(caUserId) && StringUtils.isNotEmpty(pin)
                && certAlgorithm != null && StringUtils.isNotEmpty(ciphertext);
    }

}
