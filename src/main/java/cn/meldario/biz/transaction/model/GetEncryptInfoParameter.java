/*
 * A request for encrypted info that holds a channel uuid and a userId. The empty constructor
 * leaves both to the setters.
 */
package cn.meldario.biz.transaction.model;

public class GetEncryptInfoParameter {
    private String uuid;
    private String userId;

    public GetEncryptInfoParameter() {
    }

    /**
     * The argument order is uuid, then userId, as in CloseChannelParameter. GetSignInfoParameter
     * takes them in the opposite order.
     */
    public GetEncryptInfoParameter(String uuid, String userId) {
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
