/*
 * Carries the uuid of a channel and the userId sent with it when the channel is closed. The
 * no-argument constructor leaves both null, to be filled through the setters.
 */
package cn.meldario.biz.transaction.model;

public class CloseChannelParameter {
    private String uuid;
    private String userId;

    public CloseChannelParameter() {
    }

    /**
     * Takes uuid first and then userId, like GetEncryptInfoParameter and unlike
     * GetSignInfoParameter.
     */
    public CloseChannelParameter(String uuid, String userId) {
        this.uuid = uuid;
        this.userId = userId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
