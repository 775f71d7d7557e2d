/*
 * The reply to a channel uuid request: the uuid and whether a signature is needed.
 */
package cn.meldario.biz.transaction.model;

public class GetChannelUuidResponse {
    private String uuid;
    private boolean needSignature;

    /**
     * Returns the same field as isNeedSignature.
     */
    public boolean needSignature() {
        return needSignature;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public boolean isNeedSignature() {
        return needSignature;
    }

    public void setNeedSignature(boolean needSignature) {
        this.needSignature = needSignature;
    }
}
