/*
 * Holds one signature check: the algorithm code, the certificate user id, the plaintext, the
 * signature and whether the plaintext is digested first. Unlike the signing request, it carries no
 * PIN.
 */
package cn.meldario.lib.security.model.js;

import android.support.annotation.Keep;
import cn.talrolor.lib.util.text.StringUtils;

/**
 * 验签参数
 */
@Keep
public class VerifySignatureJSParameter {
    /** 1: RSA_2048，其它: SM2 */
    private int algorithm;
    private String caUserId;
    private String plaintext;
    private String signature;
    /**
     * Defaults to false when never set, and isValid does not look at it.
     */
    private boolean pretreatmentPlaintext;

    public int getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(int algorithm) {
        this.algorithm = algorithm;
    }

    public String getCaUserId() {
        return caUserId;
    }

    public void setCaUserId(String caUserId) {
        this.caUserId = caUserId;
    }

    public String getPlaintext() {
        return plaintext;
    }

    public void setPlaintext(String plaintext) {
        this.plaintext = plaintext;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public boolean isPretreatmentPlaintext() {
        return pretreatmentPlaintext;
    }

    public void setPretreatmentPlaintext(boolean pretreatmentPlaintext) {
        this.pretreatmentPlaintext = pretreatmentPlaintext;
    }

    public boolean isValid() {
        // Requires caUserId, plaintext and signature. algorithm is not checked, so an unset value
        // of 0 passes and lands in the non-1 case.
        return StringUtils.isNotEmpty(caUserId) && StringUtils.isNotEmpty(plaintext) && StringUtils.isNotEmpty(signature);
    }

}
