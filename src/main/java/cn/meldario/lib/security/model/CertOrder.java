/*
 * Read-only result of a CA order: the CA order id, a business serial and its management code.
 * These values can be supplied only through the three-argument constructor, because the class has
 * no setters.
 */
package cn.meldario.lib.security.model;

import android.support.annotation.Keep;

/**
 * CA订单结果：CA订单号、业务序列号及管理密码
 */
@Keep
public class CertOrder {
    private String caOrderId;
    private String envsn;
    private String envSnCode;

    public CertOrder() {
    }

    /**
     * The first argument, named tradeSn, is stored as caOrderId.
     */
    public CertOrder(String tradeSn, String envSn, String envSnCode) {
        this.caOrderId = tradeSn;
        this.envsn = envSn;
        this.envSnCode = envSnCode;
    }

    public String getCaOrderId() {
        return caOrderId;
    }

    public String getEnvsn() {
        return envsn;
    }

    public String getEnvSnCode() {
        return envSnCode;
    }

    @Override
    public String toString() {
        // envSnCode is left out of the string.
        return "CertOrder{caOrderId=" + caOrderId + ", envsn=" + envsn + "}";
    }
}
