/*
 * Carries a user's certificate id together with SM2 and RSA public keys, in signing and encryption
 * pairs. The SM2 pair can be set through the five-argument constructor, while the RSA pair is only
 * reachable through setters. The key fields carry the SensitiveData annotation. toString lists
 * uuid, caUserId and all four keys but leaves out userId.
 */
package cn.meldario.biz.transaction.model;

import android.support.annotation.Keep;

import cn.talrolor.lib.util.annotation.SensitiveData;

@Keep
public class UploadCertParameter {

    private String userId;

    private String uuid;

    /**
     * 证书ID
     */
    private String caUserId;

    /**
     * sm2 签名公钥
     */
    @SensitiveData
    private String sm2SignPubKey;

    /**
     * sm2 证书加密公钥
     */
    @SensitiveData
    private String sm2EncryptPubKey;

    /**
     * rsa 签名公钥
     */
    @SensitiveData
    private String rsaSignPubKey;

    /**
     * rsa 证书加密公钥
     */
    @SensitiveData
    private String rsaEncryptPubKey;


    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Leaves every field null, to be filled in through the setters.
     */
    public UploadCertParameter() {
    }

    /**
     * Sets only the SM2 keys; rsaSignPubKey and rsaEncryptPubKey stay null unless their setters
     * are called afterwards.
     */
    public UploadCertParameter(String userId, String uuid, String caUserId, String sm2SignPubKey, String sm2EncryptPubKey) {
        this.userId = userId;
        this.uuid = uuid;
        this.caUserId = caUserId;
        this.sm2SignPubKey = sm2SignPubKey;
        this.sm2EncryptPubKey = sm2EncryptPubKey;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getCaUserId() {
        return caUserId;
    }

    public void setCaUserId(String caUserId) {
        this.caUserId = caUserId;
    }

    public String getSm2SignPubKey() {
        return sm2SignPubKey;
    }

    public void setSm2SignPubKey(String sm2SignPubKey) {
        this.sm2SignPubKey = sm2SignPubKey;
    }

    public String getSm2EncryptPubKey() {
        return sm2EncryptPubKey;
    }

    public void setSm2EncryptPubKey(String sm2EncryptPubKey) {
        this.sm2EncryptPubKey = sm2EncryptPubKey;
    }

    public String getRsaSignPubKey() {
        return rsaSignPubKey;
    }

    public void setRsaSignPubKey(String rsaSignPubKey) {
        this.rsaSignPubKey = rsaSignPubKey;
    }

    public String getRsaEncryptPubKey() {
        return rsaEncryptPubKey;
    }

    public void setRsaEncryptPubKey(String rsaEncryptPubKey) {
        this.rsaEncryptPubKey = rsaEncryptPubKey;
    }

    @Override
    public String toString() {
        // userId is not part of this text, so two objects that differ only in userId print the
        // same.
        final StringBuffer sb = new StringBuffer("UploadCertParameter{");
        sb.append("uuid='").append(uuid).append('\'');
        sb.append(", caUserId='").append(caUserId).append('\'');
        sb.append(", sm2SignPubKey='").append(sm2SignPubKey).append('\'');
        sb.append(", sm2EncryptPubKey='").append(sm2EncryptPubKey).append('\'');
        sb.append(", rsaSignPubKey='").append(rsaSignPubKey).append('\'');
        sb.append(", rsaEncryptPubKey='").append(rsaEncryptPubKey).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
