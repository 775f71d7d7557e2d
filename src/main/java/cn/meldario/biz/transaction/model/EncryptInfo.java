/*
 * Describes one item to decrypt: encryptedSecret and the CA user, CA and public key it was
 * encrypted to, plus an encryption certificate and public key, a file digest and a certNo. The
 * algorithm is stored as the raw int code and becomes an EnumAlgorithm only when it is read.
 * EncryptInfoResponse carries a list of these for a decryption channel.
 */
package cn.meldario.biz.transaction.model;

import cn.meldario.lib.security.model.EnumAlgorithm;

/**
 * An encrypted item to decrypt, with the CA user and key it was encrypted to.
 */
public class EncryptInfo {
    private String caUserId;
    private String caId;
    /**
     * pubKey sits beside encryptCert and encryptPubKey as separate fields, and nothing here
     * requires them to agree.
     */
    private String pubKey;
    private String encryptedSecret;
    private String encryptCert;
    private String encryptPubKey;
    private String encryptFileDigest;
    private String certNo;
    /**
     * Defaults to 0 when never set, and getAlgorithm reads 0 as SM2.
     */
    private int algorithm;

    /**
     * The server sends the algorithm as 1 SM2, 2 RSA_1024, 3 RSA_2048 (ScanTransaction writes 1
     * for its SM2 certificates); an unknown one reads as SM2.
     */
    public EnumAlgorithm getAlgorithm() {
        // Traced: 2 gives RSA_1024 and 3 gives RSA_2048, while 1, 0 or a value such as 7 all fall
        // through to default and give SM2. The setter takes the int, so the getter's EnumAlgorithm
        // cannot be passed back to setAlgorithm.
        switch (algorithm) {
            case 2:
                return EnumAlgorithm.RSA_1024;
            case 3:
                return EnumAlgorithm.RSA_2048;
            default:
                return EnumAlgorithm.SM2;
        }
    }

    public void setAlgorithm(int algorithm) {
        this.algorithm = algorithm;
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

    public String getPubKey() {
        return pubKey;
    }

    public void setPubKey(String pubKey) {
        this.pubKey = pubKey;
    }

    public String getEncryptedSecret() {
        return encryptedSecret;
    }

    public void setEncryptedSecret(String encryptedSecret) {
        this.encryptedSecret = encryptedSecret;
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

    public String getEncryptFileDigest() {
        return encryptFileDigest;
    }

    public void setEncryptFileDigest(String encryptFileDigest) {
        this.encryptFileDigest = encryptFileDigest;
    }

    public String getCertNo() {
        return certNo;
    }

    public void setCertNo(String certNo) {
        this.certNo = certNo;
    }
}
