/*
 * Carries what the page passes to getDecryptContent(json): qrCode, companyId and a uuid.
 */
package cn.meldario.biz.transaction.model;

import cn.talrolor.lib.util.text.StringUtils;

/**
 * The page's parameters of getDecryptContent(json).
 */
public class GetDecryptContentJSParameter {
    private String qrCode;
    private String companyId;
    private String uuid;

    /**
     * Only qrCode is checked, so an empty uuid or companyId still passes. DecryptDataJSParameter,
     * by contrast, requires uuid.
     */
    public boolean isValid() {
        return !StringUtils.isEmpty(qrCode);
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

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
