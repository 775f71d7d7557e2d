/*
 * Holds the ids for a certificate renewal order. Unlike the apply-order parameters it has no
 * company flag or invoice title, and isValid requires envsn along with caId and orderId.
 */
package cn.meldario.lib.security.model.js;

import android.support.annotation.Keep;
import cn.talrolor.lib.util.text.StringUtils;

/**
 * 创建续费证书订单参数
 */
@Keep
public class CreateUpdateCertDateOrderJSParameter {
    private String caId;
    private String orderId;
    private String envsn;
    private String certId;
    private String endTime;
    private String oldCaUserId;

    public String getCaId() {
        return caId;
    }

    public void setCaId(String caId) {
        this.caId = caId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getEnvsn() {
        return envsn;
    }

    public void setEnvsn(String envsn) {
        this.envsn = envsn;
    }

    public String getCertId() {
        return certId;
    }

    public void setCertId(String certId) {
        this.certId = certId;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getOldCaUserId() {
        return oldCaUserId;
    }

    public void setOldCaUserId(String oldCaUserId) {
        this.oldCaUserId = oldCaUserId;
    }

    public boolean isValid() {
        // certId, endTime and oldCaUserId are not checked, so a request with only caId, orderId
        // and envsn set still passes.
        return StringUtils.isNotEmpty(caId) && StringUtils.isNotEmpty(orderId) && StringUtils.isNotEmpty(envsn);
    }

}
