/*
 * Request body for /v2/scan/getBidDecryptInfo: the scanned code's identifiers plus one entry per
 * encryption certificate. appId, channelId, qrCode and subjectId have the same names and types as
 * fields of BusinessInfoParameter.
 */
package cn.meldario.biz.transaction.model;

import java.util.List;

/**
 * The request of /v2/scan/getBidDecryptInfo.
 */
public class BidDecryptInfoBean {
    private String appId;
    private String channelId;
    private String qrCode;
    private String subjectId;
    /**
     * Each element describes one certificate. The setter stores whatever list it is given, with no
     * copy and no null check.
     */
    private List<EncryptCertListBean> encryptCertList;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public List<EncryptCertListBean> getEncryptCertList() {
        return encryptCertList;
    }

    public void setEncryptCertList(List<EncryptCertListBean> encryptCertList) {
        this.encryptCertList = encryptCertList;
    }

    /**
     * Shares certNo, subjectName and subjectNumber with CertsBean.CertBean. Where CertBean has
     * cert and pubKey, this type has encryptedCert and encryptedCertPublickey, so the two types
     * line up field for field on the first three only.
     */
    public static class EncryptCertListBean {
        private String certNo;
        private String subjectName;
        private String subjectNumber;
        private String encryptedCert;
        private String encryptedCertPublickey;

        public String getCertNo() {
            return certNo;
        }

        public void setCertNo(String certNo) {
            this.certNo = certNo;
        }

        public String getSubjectName() {
            return subjectName;
        }

        public void setSubjectName(String subjectName) {
            this.subjectName = subjectName;
        }

        public String getSubjectNumber() {
            return subjectNumber;
        }

        public void setSubjectNumber(String subjectNumber) {
            this.subjectNumber = subjectNumber;
        }

        public String getEncryptedCert() {
            return encryptedCert;
        }

        public void setEncryptedCert(String encryptedCert) {
            this.encryptedCert = encryptedCert;
        }

        public String getEncryptedCertPublickey() {
            return encryptedCertPublickey;
        }

        public void setEncryptedCertPublickey(String encryptedCertPublickey) {
            this.encryptedCertPublickey = encryptedCertPublickey;
        }
    }
}
