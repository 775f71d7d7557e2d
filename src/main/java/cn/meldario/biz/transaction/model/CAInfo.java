/*
 * Names a CA and a CA user together with a certificate algorithm; BSBidInfo.PublicInfo embeds it
 * as a plain holder.
 */
package cn.meldario.biz.transaction.model;

import cn.meldario.lib.security.model.net.EnumCertAlgorithm;

/**
 * The CA whose key encrypted a chain record's secret.
 */
public class CAInfo {
    private String caId;
    private String caUserId;
    /**
     * Held as an EnumCertAlgorithm value, whereas BSSignInfo and EncryptInfo store an int code and
     * map it to EnumAlgorithm.
     */
    private EnumCertAlgorithm algorithm;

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

    public EnumCertAlgorithm getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(EnumCertAlgorithm algorithm) {
        this.algorithm = algorithm;
    }
}
