/*
 * Plain holder for one certificate: its algorithm and id, the Base64 signing and encryption
 * certificates with their parsed public keys, the encrypted private key, and descriptive fields.
 * Each field has a getter and a setter that performs no checks. toString prints only algorithm,
 * certId and toTime, leaving keys and certificates out of its output.
 */
package cn.meldario.lib.security.model;

import android.support.annotation.Keep;

/**
 * 证书信息：签名证书、加密证书及加密私钥
 */
@Keep
public class Cert {
    /**
     * Stays null until setAlgorithm is called; nothing here checks that it matches the certificate
     * data.
     */
    private EnumAlgorithm algorithm;
    private String certId;
    /** Base64签名证书 */
    private String signCert;
    /** Base64加密证书 */
    private String encCert;
    /** 加密私钥（数字信封） */
    private String encPrivate;
    /** 从签名证书中解析的公钥 */
    private String signPublicKey;
    /** 从加密证书中解析的公钥 */
    private String encPublicKey;
    /**
     * toTime and to are separate fields, and nothing in this class keeps them in step.
     */
    private String toTime;
    /**
     * The ten fields from country to user have the same names as the fields of InnerCertInfo, so
     * values can be copied one to one between the two types.
     */
    private String country;
    private String from;
    private String hashAlg;
    private String issuer;
    /**
     * pubKey is independent of signPublicKey and encPublicKey; this class derives none of them
     * from another.
     */
    private String pubKey;
    /**
     * Spelled the same way as the matching field in InnerCertInfo.
     */
    private String seriealNum;
    private String signAlg;
    private String to;
    private String version;
    private String user;

    public EnumAlgorithm getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(EnumAlgorithm algorithm) {
        this.algorithm = algorithm;
    }

    public String getCertId() {
        return certId;
    }

    public void setCertId(String certId) {
        this.certId = certId;
    }

    public String getSignCert() {
        return signCert;
    }

    public void setSignCert(String signCert) {
        this.signCert = signCert;
    }

    public String getEncCert() {
        return encCert;
    }

    public void setEncCert(String encCert) {
        this.encCert = encCert;
    }

    /**
     * Returns the encrypted private key stored by setEncPrivate; ISecurity.privateKeyDecryptData
     * also takes an encPrivate string.
     */
    public String getEncPrivate() {
        return encPrivate;
    }

    public void setEncPrivate(String encPrivate) {
        this.encPrivate = encPrivate;
    }

    public String getSignPublicKey() {
        return signPublicKey;
    }

    public void setSignPublicKey(String signPublicKey) {
        this.signPublicKey = signPublicKey;
    }

    public String getEncPublicKey() {
        return encPublicKey;
    }

    public void setEncPublicKey(String encPublicKey) {
        this.encPublicKey = encPublicKey;
    }

    public String getToTime() {
        return toTime;
    }

    public void setToTime(String toTime) {
        this.toTime = toTime;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getHashAlg() {
        return hashAlg;
    }

    public void setHashAlg(String hashAlg) {
        this.hashAlg = hashAlg;
    }

    public String getIssuer() {
        return issuer;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    public String getPubKey() {
        return pubKey;
    }

    public void setPubKey(String pubKey) {
        this.pubKey = pubKey;
    }

    public String getSeriealNum() {
        return seriealNum;
    }

    public void setSeriealNum(String seriealNum) {
        this.seriealNum = seriealNum;
    }

    public String getSignAlg() {
        return signAlg;
    }

    public void setSignAlg(String signAlg) {
        this.signAlg = signAlg;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    @Override
    public String toString() {
        return "Cert{" +
                "algorithm=" + algorithm +
                ", certId=" + certId +
                ", toTime=" + toTime +
                "}";
    }
}
