/*
 * Carries one push payload: identifying strings for the app, code, bid, project, subject and
 * channel, plus a list of per-item entries. It is a bean with no logic, so the sender must fill
 * every field it needs. Unset fields stay null, and the list stays null rather than empty until it
 * is set.
 */
package cn.meldario.biz.transaction.model;

import java.util.List;

/**
 * The bid-opening decryption pushed to /v2/scan/pushBidDecryptInfo.
 */
public class PushBidEncryptInfo {
    private String appId;
    private String qrCode;
    private String bidId;
    private String projectId;
    private String subjectName;
    private String subjectNumber;
    private String channelId;
    private String subjectId;
    /**
     * Stored and returned by reference: the setter keeps the caller's list and the getter hands it
     * back, so changes made to that list after setting show up in this object.
     */
    private List<DecryptInfoListBean> decryptInfoList;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public String getBidId() {
        return bidId;
    }

    public void setBidId(String bidId) {
        this.bidId = bidId;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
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

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public List<DecryptInfoListBean> getDecryptInfoList() {
        return decryptInfoList;
    }

    public void setDecryptInfoList(List<DecryptInfoListBean> decryptInfoList) {
        this.decryptInfoList = decryptInfoList;
    }

    /**
     * One entry of the list, pairing two digest strings with a certificate string; being static,
     * it can be created without an enclosing PushBidEncryptInfo.
     */
    public static class DecryptInfoListBean {
        /**
         * No check ties the two digests or the certificate together; each is stored as given, null
         * included.
         */
        private String encryptFileDigest;
        private String decryptFileDigest;
        private String encryptedCert;

        public String getEncryptFileDigest() {
            return encryptFileDigest;
        }

        public void setEncryptFileDigest(String encryptFileDigest) {
            this.encryptFileDigest = encryptFileDigest;
        }

        public String getDecryptFileDigest() {
            return decryptFileDigest;
        }

        public void setDecryptFileDigest(String decryptFileDigest) {
            this.decryptFileDigest = decryptFileDigest;
        }

        public String getEncryptedCert() {
            return encryptedCert;
        }

        public void setEncryptedCert(String encryptedCert) {
            this.encryptedCert = encryptedCert;
        }
    }
}
