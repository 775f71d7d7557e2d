/*
 * Holds the four ids needed to update a certificate's validity period.
 */
package cn.meldario.lib.security.model.js;

import android.support.annotation.Keep;
import cn.talrolor.lib.util.text.StringUtils;

/**
 * 更新证书有效期参数
 */
@Keep
public class UpdateCertDateJSParameter {
    private String caId;
    private String orderId;
    private String envsn;
    private String envSnCode;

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

    public String getEnvSnCode() {
        return envSnCode;
    }

    public void setEnvSnCode(String envSnCode) {
        this.envSnCode = envSnCode;
    }

    public boolean isValid() {
        // Every one of the four strings must pass StringUtils.isNotEmpty. Unlike the renewal-order
        // parameters, envSnCode is required too, so a request missing only envSnCode returns
        // false.
        return StringUtils.isNotEmpty(caId) && StringUtils.isNotEmpty(orderId)
                && StringUtils.isNotEmpty(envsn) && StringUtils.isNotEmpty(envSnCode);
    }

}
