/*
 * Holds the three values used to request a CAToken: the order id, the access token and the CA id.
 */
package cn.meldario.lib.security.model.net;

import android.support.annotation.Keep;

/**
 * 获取CAToken参数
 */
@Keep
public class GetCATokenParameter {
    private String orderId;
    private String accessToken;
    private String caId;

    /**
     * The empty constructor leaves all three fields null, while the three-argument one sets them
     * in a single call. Neither constructor checks its values.
     */
    public GetCATokenParameter() {
    }

    public GetCATokenParameter(String orderId, String accessToken, String caId) {
        this.orderId = orderId;
        this.accessToken = accessToken;
        this.caId = caId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getCaId() {
        return caId;
    }

    public void setCaId(String caId) {
        this.caId = caId;
    }

}
