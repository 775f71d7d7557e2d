/*
 * Carries what the page passes to getSignatureContent(json): companyId, qrCode, whether the
 * certificate must be uploaded, and the caUserId that the upload needs.
 */
package cn.meldario.biz.transaction.model;

import cn.talrolor.lib.util.text.StringUtils;

/**
 * The page's parameters of getSignatureContent(json).
 */
public class GetSignatureContentJSParameter {
    private String companyId;
    private String qrCode;
    /**
     * Primitive, so it is false unless set, and caUserId is then not required.
     */
    private boolean needUploadCert;
    private String caUserId;

    /** qrCode is required; caUserId only when the certificate is to be uploaded. */
    public boolean isValid() {
        if (StringUtils.isEmpty(qrCode)) {
            return false;
        }
        // Traced with a non-empty qrCode: needUploadCert false with an empty caUserId gives true.
        // needUploadCert true with an empty caUserId gives false, and with caUserId set it gives
        // true.
        return !needUploadCert || !StringUtils.isEmpty(caUserId);
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public boolean isNeedUploadCert() {
        return needUploadCert;
    }

    public void setNeedUploadCert(boolean needUploadCert) {
        this.needUploadCert = needUploadCert;
    }

    public String getCaUserId() {
        return caUserId;
    }

    public void setCaUserId(String caUserId) {
        this.caUserId = caUserId;
    }
}
