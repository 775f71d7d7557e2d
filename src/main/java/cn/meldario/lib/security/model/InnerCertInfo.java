/*
 * Mutable holder for basic certificate fields as returned by the SDK. It has ten String fields,
 * each with a plain getter and setter. The same ten names appear in Cert, which keeps them beside
 * the certificate data and keys. toString prints issuer, user, from, to and seriealNum only.
 */
package cn.meldario.lib.security.model;

import android.support.annotation.Keep;

/**
 * SDK查询到的证书基本信息
 */
@Keep
public class InnerCertInfo {
    private String country;
    private String from;
    private String hashAlg;
    private String issuer;
    /**
     * A single String; this class does not record whether it is a signing or an encryption key.
     */
    private String pubKey;
    private String seriealNum;
    private String signAlg;
    /**
     * from and to are Strings with no enforced format, so comparing them as dates needs parsing by
     * the caller.
     */
    private String to;
    private String version;
    private String user;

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
        return "InnerCertInfo{" +
                "issuer=" + issuer +
                ", user=" + user +
                ", from=" + from +
                ", to=" + to +
                ", seriealNum=" + seriealNum +
                "}";
    }
}
