/*
 * Carries the data for one Alipay payment. It holds the business order id and goods type, the
 * orderInfo string passed to the SDK, the trade number, the pay id and a map of extra parameters.
 * The channel it reports is always ALIPAY, and AliPayHandler casts to this class to get orderInfo.
 * The no-arg constructor and setters allow filling it field by field, and @Keep keeps the class
 * and its members through code shrinking.
 */
package cn.meldario.lib.pay.alipay;

import android.support.annotation.Keep;

import cn.meldario.lib.pay.model.PayChannel;
import cn.meldario.lib.pay.model.PayParameter;

import java.util.HashMap;
import java.util.Map;

@Keep
public class AliPayParameter implements PayParameter {
    /**
     * 业务系统订单
     */
    private String orderId;
    /**
     * 业务系统订单类型
     */
    private int goodsType;
    /**
     * 支付宝订单信息
     */
    private String orderInfo;
    /**
     * 支付宝订单号
     */
    private String tradeNo;

    private String payId;
    /**
     * 额外的支付参数
     */
    private final Map<String, Object> extraParameters = new HashMap<>();

    public AliPayParameter() {
    }

    /**
     * Sets every field except the extras, which start empty.
     */
    public AliPayParameter(String orderId, int goodsType, String orderInfo, String tradeNo, String payId) {
        this.orderId = orderId;
        this.goodsType = goodsType;
        this.orderInfo = orderInfo;
        this.tradeNo = tradeNo;
        this.payId = payId;
    }

    @Override
    public String getPayId() {
        return payId;
    }

    public void setPayId(String payId) {
        this.payId = payId;
    }

    @Override
    public String getTradeNo() {
        return tradeNo;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }

    @Override
    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(String orderInfo) {
        this.orderInfo = orderInfo;
    }

    @Override
    public int getGoodsType() {
        return goodsType;
    }

    @Override
    public void addExtraParameters(Map<String, Object> extras) {
        // Merges the given map into the existing extras; a key added again overwrites its earlier
        // value, and a null map throws NullPointerException.
        this.extraParameters.putAll(extras);
    }

    @Override
    public Object getExtraParameter(String key) {
        // Returns null both for an absent key and for a key stored with a null value.
        return this.extraParameters.get(key);
    }

    @Override
    public PayChannel getPayPlatform() {
        // Fixed by the class, whatever the field values are.
        return PayChannel.ALIPAY;
    }

    public void setGoodsType(int goodsType) {
        this.goodsType = goodsType;
    }

    @Override
    public String toString() {
        // Only orderId, orderInfo, goodsType and the extras are printed; tradeNo and payId are
        // left out.
        StringBuffer sb = new StringBuffer("AliPayParameter{");
        sb.append("orderId='").append(orderId).append('\'');
        sb.append(", orderInfo='").append(orderInfo).append('\'');
        sb.append(", goodsType=").append(goodsType);
        sb.append(", extraParameters=").append(extraParameters);
        sb.append('}');
        return sb.toString();
    }
}
