/*
 * Holds the outcome of one Alipay attempt: the parsed status, the SDK memo and the raw result
 * string, together with the order id and goods type copied from the parameter. Success means the
 * status is exactly SUCCESS. getMessage prefers the memo and falls back to the status description.
 */
package cn.meldario.lib.pay.alipay;

import cn.talrolor.lib.util.text.StringUtils;
import cn.meldario.lib.pay.model.PayResult;

public class AliPayResult implements PayResult {
    private PayResultStatus status;
    private String memo;
    private String result;
    private String orderId;
    private int goodsType;

    /**
     * Status, memo and result stay null until their setters are called.
     */
    public AliPayResult(String orderId, int goodsType) {
        this.orderId = orderId;
        this.goodsType = goodsType;
    }

    @Override
    public boolean isSuccess() {
        // A status that was never set counts as not successful.
        return this.status == PayResultStatus.SUCCESS;
    }

    @Override
    public String getMessage() {
        if (StringUtils.isNotEmpty(memo)) {
            return memo;
        }
        // Reached when the memo is null or empty. The status must be set by then, or this throws
        // NullPointerException. AliPayHandler always sets it, since fromValue never returns null.
        return status.getDesc();
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    @Override
    public String getOrderId() {
        return orderId;
    }

    @Override
    public int getGoodsType() {
        return goodsType;
    }

    public void setGoodsType(int goodsType) {
        this.goodsType = goodsType;
    }

    public PayResultStatus getStatus() {
        return status;
    }

    public void setStatus(PayResultStatus status) {
        this.status = status;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "AliPayResult{" +
                "status=" + status +
                ", memo='" + memo + '\'' +
                ", result='" + result + '\'' +
                ", orderId='" + orderId + '\'' +
                ", goodsType=" + goodsType +
                '}';
    }
}
