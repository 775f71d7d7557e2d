/*
 * A request for sign info that holds a userId and a channel uuid. The empty constructor leaves
 * both to the setters.
 */
package cn.meldario.biz.transaction.model;

public class GetSignInfoParameter {
    private String userId;
    private String uuid;

    public GetSignInfoParameter() {
    }

    /**
     * userId comes first here, the reverse of CloseChannelParameter and GetEncryptInfoParameter.
     * Both arguments are Strings, so swapping them still compiles.
     */
    public GetSignInfoParameter(String userId, String uuid) {
        this.userId = userId;
        this.uuid = uuid;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
