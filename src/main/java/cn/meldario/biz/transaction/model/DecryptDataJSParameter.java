/*
 * Carries what the page passes to decryptData(json): the scanned qrCode and companyId, the
 * decryptContent, the PIN and the channel uuid. isValid is the check to run before use.
 */
package cn.meldario.biz.transaction.model;

import cn.talrolor.lib.util.text.StringUtils;

/**
 * The page's parameters of decryptData(json).
 */
public class DecryptDataJSParameter {
    private String qrCode;
    private String companyId;
    private String decryptContent;
    private String pin;
    private String uuid;

    /**
     * Requires both uuid and pin. qrCode, companyId and decryptContent are not checked, so a
     * request without decryptContent still passes. For example, a set uuid with an empty pin gives
     * false.
     */
    public boolean isValid() {
        return !StringUtils.isEmpty(uuid) && !StringUtils.isEmpty(pin);
    }

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getDecryptContent() {
        return decryptContent;
    }

    public void setDecryptContent(String decryptContent) {
        this.decryptContent = decryptContent;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
