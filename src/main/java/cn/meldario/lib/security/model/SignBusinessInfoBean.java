/*
 * Holds the business data for a scan-to-sign QR flow: a file digest, a signing public key, a poll
 * status and a QR code type, each with a plain getter and setter and no validation. The two
 * Integer fields stay null until set, so any caller that unboxes them must check for null first.
 */
package cn.meldario.lib.security.model;

import android.support.annotation.Keep;

/**
 * 扫码签名业务信息
 */
@Keep
public class SignBusinessInfoBean {
    private String fileDigest;
    private String signPubKey;
    private Integer pollStatus;
    private Integer qrCodeType;

    public String getFileDigest() {
        return fileDigest;
    }

    public void setFileDigest(String fileDigest) {
        this.fileDigest = fileDigest;
    }

    public String getSignPubKey() {
        return signPubKey;
    }

    public void setSignPubKey(String signPubKey) {
        this.signPubKey = signPubKey;
    }

    public Integer getPollStatus() {
        return pollStatus;
    }

    public void setPollStatus(Integer pollStatus) {
        this.pollStatus = pollStatus;
    }

    public Integer getQrCodeType() {
        return qrCodeType;
    }

    public void setQrCodeType(Integer qrCodeType) {
        this.qrCodeType = qrCodeType;
    }

    @Override
    public String toString() {
        // signPubKey is left out, so the printed form shows only the digest, poll status and QR
        // code type, and a null field prints as null.
        return "SignBusinessInfoBean{" +
                "fileDigest=" + fileDigest +
                ", pollStatus=" + pollStatus +
                ", qrCodeType=" + qrCodeType +
                "}";
    }
}
