/*
 * Immutable result of decrypting one item. It keeps the ciphertext next to the clear text and the
 * error message, so each entry in a batch list can be matched back to its input.
 */
package cn.meldario.lib.security.model;

import android.support.annotation.Keep;

/**
 * 单条解密结果
 */
@Keep
public class DecryptResult {
    private String ciphertext;
    private String clearText;
    private String errorMsg;

    public DecryptResult(String ciphertext, String clearText, String errorMsg) {
        this.ciphertext = ciphertext;
        this.clearText = clearText;
        this.errorMsg = errorMsg;
    }

    public String getCiphertext() {
        return ciphertext;
    }

    public String getClearText() {
        return clearText;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
