/*
 * Carries a caId and orderId for a certificate download request, and isValid is its only check.
 */
package cn.meldario.lib.security.model.js;

import android.support.annotation.Keep;
import cn.talrolor.lib.util.text.StringUtils;

/**
 * 下载证书参数
 */
@Keep
public class ApplyCertJSParameter {
    private String caId;
    private String orderId;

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

    /**
     * Both ids must pass StringUtils.isNotEmpty, and either one failing makes the whole request
     * invalid.
     */
    public boolean isValid() {
        return StringUtils.isNotEmpty(caId) && StringUtils.isNotEmpty(orderId);
    }

}
