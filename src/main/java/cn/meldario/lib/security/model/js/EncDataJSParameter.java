/*
 * Holds a PIN, a certificate user id and the text to encrypt, with plain accessors. Unlike its
 * sibling parameter classes it has no isValid, so callers must check the fields themselves.
 */
package cn.meldario.lib.security.model.js;

import android.support.annotation.Keep;

/**
 * 加密参数
 */
@Keep
public class EncDataJSParameter {
    private String pin;
    private String caUserId;
    private String text;

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getCaUserId() {
        return caUserId;
    }

    public void setCaUserId(String caUserId) {
        this.caUserId = caUserId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

}
