/*
 * Pairs a uuid with a certificate id, which can be given either through the two-argument
 * constructor or through the setters after the no-argument one.
 */
package cn.meldario.biz.transaction.model;

import android.support.annotation.Keep;

@Keep
public class UploadEncryptCertParameter {

    private String uuid;
    private String caUserId;

    /**
     * Both fields stay null until their setters run.
     */
    public UploadEncryptCertParameter() {
    }

    public UploadEncryptCertParameter(String uuid, String caUserId) {
        this.uuid = uuid;
        this.caUserId = caUserId;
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

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("UploadEncryptCertParameter{");
        sb.append("uuid='").append(uuid).append('\'');
        sb.append(", caUserId='").append(caUserId).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
