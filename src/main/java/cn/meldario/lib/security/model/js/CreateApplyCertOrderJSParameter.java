/*
 * Collects an order's ids, its invoice title, a company flag and optional data about an existing
 * certificate. isValid requires only caId, orderId and invoiceTitle, while envsn, certId, endTime
 * and oldCaUserId are optional here.
 */
package cn.meldario.lib.security.model.js;

import android.support.annotation.Keep;
import cn.talrolor.lib.util.text.StringUtils;
import cn.meldario.lib.security.model.InvoiceTitle;

/**
 * 创建申请/变更/恢复证书订单参数
 */
@Keep
public class CreateApplyCertOrderJSParameter {
    /** 是否企业用户 */
    private boolean unit;
    private String caId;
    private String orderId;
    private InvoiceTitle invoiceTitle;
    private String envsn;
    private String certId;
    private String endTime;
    private String oldCaUserId;

    public boolean isUnit() {
        return unit;
    }

    /**
     * setUnit and setIsUnit write the same field, so whichever runs last wins, and isUnit is its
     * only reader.
     */
    public void setUnit(boolean unit) {
        this.unit = unit;
    }

    /** 页面传入的键名为isUnit */
    public void setIsUnit(boolean unit) {
        this.unit = unit;
    }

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

    public InvoiceTitle getInvoiceTitle() {
        return invoiceTitle;
    }

    public void setInvoiceTitle(InvoiceTitle invoiceTitle) {
        this.invoiceTitle = invoiceTitle;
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
        // invoiceTitle is only null-checked, and its contents are not inspected. For example, with
        // caId and orderId set but no invoiceTitle, this returns false.
        return StringUtils.isNotEmpty(caId) && StringUtils.isNotEmpty(orderId) && invoiceTitle != null;
    }

}
