/*
 * Collects in one mutable object what the scan flow knows about a scanned business code: the
 * code's identifiers and type, a poll status, the PIN, the CA user and CA, an encryption and a
 * signing certificate each with its public key, a decrypt type, bid and project ids, and the
 * subject's name and number. No method here checks or links the fields, so any of them may still
 * be null when it is read.
 */
package cn.meldario.biz.transaction.model;

/**
 * A scanned business code and what the scan flow learns of it.
 */
public class BusinessInfoParameter {
    /**
     * qrCode, appId, channelId and subjectId share names and types with the fields of the
     * /v2/scan/getBidDecryptInfo request in BidDecryptInfoBean.
     */
    private String qrCode;
    private String appId;
    private String channelId;
    private String subjectId;
    private String qrCodeType;
    /**
     * An Integer rather than an int, so null tells a status that was never set apart from 0.
     */
    private Integer pollStatus;
    private String pin;
    private String caUserId;
    private String caId;
    /**
     * The encryption pair (encryptCert, encryptPubKey) and the signing pair (signCert, signPubKey)
     * are independent fields. Nothing here keeps a certificate and its key in step, so set both
     * fields of a pair together.
     */
    private String encryptCert;
    private String encryptPubKey;
    private String signCert;
    private String signPubKey;
    private String decryptType;
    private String bidId;
    private String projectId;
    /**
     * subjectName and subjectNumber use the same names as in CertsBean.CertBean and
     * BidDecryptInfoBean.EncryptCertListBean.
     */
    private String subjectName;
    private String subjectNumber;

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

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

    public String getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public String getQrCodeType() {
        return qrCodeType;
    }

    public void setQrCodeType(String qrCodeType) {
        this.qrCodeType = qrCodeType;
    }

    public Integer getPollStatus() {
        return pollStatus;
    }

    public void setPollStatus(Integer pollStatus) {
        this.pollStatus = pollStatus;
    }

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

    public String getCaId() {
        return caId;
    }

    public void setCaId(String caId) {
        this.caId = caId;
    }

    public String getEncryptCert() {
        return encryptCert;
    }

    public void setEncryptCert(String encryptCert) {
        this.encryptCert = encryptCert;
    }

    public String getEncryptPubKey() {
        return encryptPubKey;
    }

    public void setEncryptPubKey(String encryptPubKey) {
        this.encryptPubKey = encryptPubKey;
    }

    public String getSignCert() {
        return signCert;
    }

    public void setSignCert(String signCert) {
        this.signCert = signCert;
    }

    public String getSignPubKey() {
        return signPubKey;
    }

    public void setSignPubKey(String signPubKey) {
        this.signPubKey = signPubKey;
    }

    public String getDecryptType() {
        return decryptType;
    }

    public void setDecryptType(String decryptType) {
        this.decryptType = decryptType;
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
}
