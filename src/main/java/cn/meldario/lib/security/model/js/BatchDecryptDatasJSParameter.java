/*
 * Carries what a batch decryption needs: the certificate's ids, its PIN, its algorithm and the
 * list of ciphertexts. isValid checks that every field is present before the data is used.
 */
package cn.meldario.lib.security.model.js;

import android.support.annotation.Keep;
import cn.talrolor.lib.util.text.StringUtils;
import cn.meldario.lib.security.model.EnumAlgorithm;
import java.util.List;

/**
 * 批量解密参数
 */
@Keep
public class BatchDecryptDatasJSParameter {
    private String caId;
    private String caUserId;
    private String pin;
    private EnumAlgorithm certAlgorithm;
    /**
     * Each element is one ciphertext, and the getter returns the stored list itself, so changes
     * made through it affect this object.
     */
    private List<String> ciphertexts;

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

    public List<String> getCiphertexts() {
        return ciphertexts;
    }

    public void setCiphertexts(List<String> ciphertexts) {
        this.ciphertexts = ciphertexts;
    }

    /**
     * ciphertexts is null-checked first, so a null list fails through short-circuit before isEmpty
     * is called, and an empty list also fails. The elements themselves are not checked.
     */
    public boolean isValid() {
        return StringUtils.isNotEmpty(caId) && StringUtils.isNotEmpty(caUserId) && StringUtils.isNotEmpty(pin)
                && certAlgorithm != null && ciphertexts != null && !ciphertexts.isEmpty();
    }

}
