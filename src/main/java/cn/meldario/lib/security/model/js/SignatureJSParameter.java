/*
 * Holds one signing request: the algorithm code, the certificate user id, its PIN, the plaintext
 * and whether the plaintext is digested first.
 */
package cn.meldario.lib.security.model.js;

import android.support.annotation.Keep;
import cn.talrolor.lib.util.text.StringUtils;

/**
 * 签名参数
 */
@Keep
public class SignatureJSParameter {
    /** 1: RSA_2048，其它: SM2 */
    private int algorithm;
    private String caUserId;
    private String pin;
    private String plaintext;
    /** 是否先对原文做摘要 */
    private boolean pretreatmentPlaintext;

    public int getAlgorithm() {
        return algorithm;
    }

    /**
     * When left unset, algorithm is 0, which falls in the non-1 case. isValid never checks it, so
     * any int is accepted.
     */
    public void setAlgorithm(int algorithm) {
        this.algorithm = algorithm;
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

    public String getPlaintext() {
        return plaintext;
    }

    public void setPlaintext(String plaintext) {
        this.plaintext = plaintext;
    }

    public boolean isPretreatmentPlaintext() {
        return pretreatmentPlaintext;
    }

    public void setPretreatmentPlaintext(boolean pretreatmentPlaintext) {
        this.pretreatmentPlaintext = pretreatmentPlaintext;
    }

    public boolean isValid() {
        // Requires caUserId, pin and plaintext. pretreatmentPlaintext defaults to false when it is
        // never set.
        return StringUtils.isNotEmpty(caUserId) && StringUtils.isNotEmpty(pin) && StringUtils.isNotEmpty(plaintext);
    }

}
