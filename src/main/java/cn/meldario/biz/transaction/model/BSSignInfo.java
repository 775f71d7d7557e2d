package cn.meldario.biz.transaction.model;

import cn.meldario.lib.security.model.EnumAlgorithm;

/**
 * The CA user and key that are to sign.
 */
public class BSSignInfo {
    private String caId;
    private String caUserId;
    private String pubKey;
    private int algorithm;

    /**
     * The server sends the algorithm as 1 SM2, 2 RSA_1024, 3 RSA_2048 (ScanTransaction writes 1
     * for its SM2 certificates); an unknown one reads as SM2.
     */
    public EnumAlgorithm getAlgorithm() {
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

    public String getCaId() {
        return caId;
    }

    public void setCaId(String caId) {
        this.caId = caId;
    }

    public String getCaUserId() {
        return caUserId;
    }

    public void setCaUserId(String caUserId) {
        this.caUserId = caUserId;
    }

    public String getPubKey() {
        return pubKey;
    }

    public void setPubKey(String pubKey) {
        this.pubKey = pubKey;
    }
}
