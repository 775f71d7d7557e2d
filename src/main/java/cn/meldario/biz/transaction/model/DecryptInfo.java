/*
 * Pairs one encryptedSecret with the outcome of decrypting it. The three-argument constructor sets
 * all three fields at once, while the empty constructor leaves them null, to be filled through the
 * setters.
 */
package cn.meldario.biz.transaction.model;

/**
 * One decrypted item: the ciphertext, its clear text or the error.
 */
public class DecryptInfo {
    private String encryptedSecret;
    private String secret;
    private String errorMsg;

    public DecryptInfo() {
    }

    /**
     * Nothing requires exactly one of secret and errorMsg to be set. Whichever one does not apply
     * is whatever the caller passes, including null.
     */
    public DecryptInfo(String encryptedSecret, String secret, String errorMsg) {
        this.encryptedSecret = encryptedSecret;
        this.secret = secret;
        this.errorMsg = errorMsg;
    }

    public String getEncryptedSecret() {
        return encryptedSecret;
    }

    public void setEncryptedSecret(String encryptedSecret) {
        this.encryptedSecret = encryptedSecret;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
