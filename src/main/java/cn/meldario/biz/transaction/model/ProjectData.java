/*
 * A flat record the page shows for one chain record. Its nine body fields, from
 * userSignatureString to userName, have the same names and String types as CiphertextBody's
 * fields. The other three, tradingCenterName, recordTimestamp and fileStatus, have no counterpart
 * there. No method derives one field from another, so each field must be set on its own.
 */
package cn.meldario.biz.transaction.model;

/**
 * A project record as the page shows it.
 */
public class ProjectData {
    /**
     * tradingCenterName, recordTimestamp and fileStatus have no same-named field in
     * CiphertextBody, so a field-by-field copy from a body leaves them unset.
     */
    private String tradingCenterName;
    private String recordTimestamp;
    /**
     * An int, so a record whose status was never set reads as 0. This class gives no meaning to
     * the numbers.
     */
    private int fileStatus;
    private String userSignatureString;
    private String userSignatureValue;
    private String userSignatureCert;
    private String chainTimestamp;
    private String projectName;
    private String fileHash;
    private String reason;
    /**
     * Like chainTimestamp and recordTimestamp, this is kept as a string, and nothing here parses
     * or compares the timestamps.
     */
    private String userSignatureTimestamp;
    private String userName;

    public String getTradingCenterName() {
        return tradingCenterName;
    }

    public void setTradingCenterName(String tradingCenterName) {
        this.tradingCenterName = tradingCenterName;
    }

    public String getRecordTimestamp() {
        return recordTimestamp;
    }

    public void setRecordTimestamp(String recordTimestamp) {
        this.recordTimestamp = recordTimestamp;
    }

    public int getFileStatus() {
        return fileStatus;
    }

    public void setFileStatus(int fileStatus) {
        this.fileStatus = fileStatus;
    }

    public String getUserSignatureString() {
        return userSignatureString;
    }

    public void setUserSignatureString(String userSignatureString) {
        this.userSignatureString = userSignatureString;
    }

    public String getUserSignatureValue() {
        return userSignatureValue;
    }

    public void setUserSignatureValue(String userSignatureValue) {
        this.userSignatureValue = userSignatureValue;
    }

    public String getUserSignatureCert() {
        return userSignatureCert;
    }

    public void setUserSignatureCert(String userSignatureCert) {
        this.userSignatureCert = userSignatureCert;
    }

    public String getChainTimestamp() {
        return chainTimestamp;
    }

    public void setChainTimestamp(String chainTimestamp) {
        this.chainTimestamp = chainTimestamp;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getFileHash() {
        return fileHash;
    }

    public void setFileHash(String fileHash) {
        this.fileHash = fileHash;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getUserSignatureTimestamp() {
        return userSignatureTimestamp;
    }

    public void setUserSignatureTimestamp(String userSignatureTimestamp) {
        this.userSignatureTimestamp = userSignatureTimestamp;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
