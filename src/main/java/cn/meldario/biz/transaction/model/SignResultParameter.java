/*
 * Bean for one upload of a signing result: a user id, a uuid, two digests and an error message,
 * with no checks.
 */
package cn.meldario.biz.transaction.model;

/**
 * A CA signature uploaded to /trade/uploadSignResult.
 */
public class SignResultParameter {
    private String userId;
    private String uuid;
    private String fileDigest;
    private String encryptedFileDigest;
    /**
     * Stored beside the digests, so one object can carry an error, a result or both; nothing here
     * enforces one.
     */
    private String errorMsg;

    /**
     * Leaves every field null so the object can be filled bean-style through the setters.
     */
    public SignResultParameter() {
    }

    /**
     * Argument order is userId, uuid, fileDigest, encryptedFileDigest, errorMsg; all are strings,
     * so a swapped pair compiles without warning.
     */
    public SignResultParameter(String userId, String uuid, String fileDigest, String encryptedFileDigest, String errorMsg) {
        this.userId = userId;
        this.uuid = uuid;
        this.fileDigest = fileDigest;
        this.encryptedFileDigest = encryptedFileDigest;
        this.errorMsg = errorMsg;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getFileDigest() {
        return fileDigest;
    }

    public void setFileDigest(String fileDigest) {
        this.fileDigest = fileDigest;
    }

    public String getEncryptedFileDigest() {
        return encryptedFileDigest;
    }

    public void setEncryptedFileDigest(String encryptedFileDigest) {
        this.encryptedFileDigest = encryptedFileDigest;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
