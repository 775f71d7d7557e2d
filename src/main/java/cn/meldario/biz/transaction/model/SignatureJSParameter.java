/*
 * Holds the inputs for one signing request and decides whether they are enough to go on. isValid
 * needs a non-empty qrCode, and also a non-empty caUserId when needUploadCert is set. toString
 * masks pin, so the object can be logged without showing it. @Keep keeps the class when code
 * shrinking runs.
 */
package cn.meldario.biz.transaction.model;

import android.support.annotation.Keep;

import cn.talrolor.lib.util.text.StringUtils;

@Keep
public class SignatureJSParameter {

    /**
     * 企业id
     */
    private String companyId;

    /**
     * Never printed as is; toString shows only whether it is set.
     */
    private String pin;

    private String qrCode;

    /**
     * 证书Id
     */
    private String caUserId;

    /**
     * 是否需要上传证书
     */
    private boolean needUploadCert;

    private boolean pretreatmentPlaintext;

    /**
     * 需要签名的内容
     */
    private String signatureContent;

    /**
     * 签名的类型
     */
    private int signType;

    /**
     * The qrCode check runs first, so an empty qrCode fails no matter what the other fields hold.
     * Example: qrCode "x", needUploadCert true and caUserId empty gives false; the same with
     * needUploadCert false gives true.
     */
    public boolean isValid() {
        if (StringUtils.isEmpty(qrCode)) {
            return false;
        }
        // caUserId is only required when a certificate upload is requested; otherwise it may stay
        // null.
        if (!needUploadCert) {
            return true;
        }
        return !StringUtils.isEmpty(caUserId);
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public String getCaUserId() {
        return caUserId;
    }

    public void setCaUserId(String caUserId) {
        this.caUserId = caUserId;
    }

    public boolean isNeedUploadCert() {
        return needUploadCert;
    }

    public void setNeedUploadCert(boolean needUploadCert) {
        this.needUploadCert = needUploadCert;
    }

    public boolean isPretreatmentPlaintext() {
        return pretreatmentPlaintext;
    }

    public void setPretreatmentPlaintext(boolean pretreatmentPlaintext) {
        this.pretreatmentPlaintext = pretreatmentPlaintext;
    }

    public String getSignatureContent() {
        return signatureContent;
    }

    public void setSignatureContent(String signatureContent) {
        this.signatureContent = signatureContent;
    }

    public int getSignType() {
        return signType;
    }

    public void setSignType(int signType) {
        this.signType = signType;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("SignatureJSParameter{");
        sb.append("companyId='").append(companyId).append('\'');
        // A set pin prints as **** whatever its length, and an unset pin prints as null, so logs
        // show only whether one was given.
        sb.append(", pin='").append(pin == null ? null : "****").append('\'');
        sb.append(", qrCode='").append(qrCode).append('\'');
        sb.append(", caUserId='").append(caUserId).append('\'');
        sb.append(", needUploadCert=").append(needUploadCert);
        sb.append(", pretreatmentPlaintext=").append(pretreatmentPlaintext);
        sb.append(", signatureContent='").append(signatureContent).append('\'');
        sb.append(", signType=").append(signType);
        sb.append('}');
        return sb.toString();
    }
}
