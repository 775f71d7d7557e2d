/*
 * Holds one bid record read from the chain; ChainEntry returns a list of these as its answer to a
 * hash query. A record splits into a PublicInfo part and encryptedInfo, a string body. PublicInfo
 * names a CA through a CAInfo and carries encryptedScret together with an
 * EnumSymmetryEncryptionType and a platformName.
 */
package cn.meldario.biz.transaction.model;

import cn.meldario.lib.security.model.EnumSymmetryEncryptionType;

/**
 * A bid record on the chain: its public part and its encrypted body.
 */
public class BSBidInfo {
    private PublicInfo publicInfo;
    private String timestamp;
    /**
     * An int, so a record built without a status holds 0 rather than null.
     */
    private int status;
    private String encryptedInfo;

    public PublicInfo getPublicInfo() {
        return publicInfo;
    }

    public void setPublicInfo(PublicInfo publicInfo) {
        this.publicInfo = publicInfo;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getEncryptedInfo() {
        return encryptedInfo;
    }

    public void setEncryptedInfo(String encryptedInfo) {
        this.encryptedInfo = encryptedInfo;
    }

    public static class PublicInfo {
        /**
         * This CAInfo carries its own EnumCertAlgorithm, which is a separate value from the
         * EnumSymmetryEncryptionType held in encryptionType below.
         */
        private CAInfo enctyptCAInfo;
        private String encryptedScret;
        private EnumSymmetryEncryptionType encryptionType;
        private String platformName;

        public CAInfo getEnctyptCAInfo() {
            return enctyptCAInfo;
        }

        public void setEnctyptCAInfo(CAInfo enctyptCAInfo) {
            this.enctyptCAInfo = enctyptCAInfo;
        }

        public String getEncryptedScret() {
            return encryptedScret;
        }

        public void setEncryptedScret(String encryptedScret) {
            this.encryptedScret = encryptedScret;
        }

        public EnumSymmetryEncryptionType getEncryptionType() {
            return encryptionType;
        }

        public void setEncryptionType(EnumSymmetryEncryptionType encryptionType) {
            this.encryptionType = encryptionType;
        }

        public String getPlatformName() {
            return platformName;
        }

        public void setPlatformName(String platformName) {
            this.platformName = platformName;
        }
    }
}
