/*
 * Data object parsed with fastjson from the backend's WeChat pay JSON, and the PayParameter handed
 * to WeChatPayChannel. The lowercase WeChat keys map to camelCase fields through JSONField; the
 * order, trade and pay ids and the goods type are bound by their own property names.
 * getPayPlatform is fixed to WECHAT and left out of serialized JSON. Extra parameters live in a
 * separate map filled by addExtraParameters.
 */
package cn.meldario.lib.pay.wechatpay;

import android.support.annotation.Keep;

import cn.meldario.lib.pay.model.PayChannel;
import cn.meldario.lib.pay.model.PayParameter;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.HashMap;
import java.util.Map;

/**
 * 微信支付参数, 由后台返回的 appPay JSON 解析 (appid, partnerid, prepayid, noncestr, timestamp, package, sign)
 */
@Keep
public class WeChatPayParameter implements PayParameter {
    /**
     * JSONField binds each lowercase JSON key to its field, e.g. "prepayid" fills prepayId and
     * "noncestr" fills nonceStr.
     */
    @JSONField(name = "appid")
    private String appId;
    @JSONField(name = "partnerid")
    private String partnerId;
    @JSONField(name = "prepayid")
    private String prepayId;
    @JSONField(name = "noncestr")
    private String nonceStr;
    @JSONField(name = "timestamp")
    private String timeStamp;
    /**
     * JSON 中的 "package", 例如 "Sign=WXPay"
     */
    private String packageStr;
    @JSONField(name = "sign")
    private String sign;

    /**
     * These four fields have no JSONField, so they bind under their own names such as "orderId"
     * and "goodsType".
     */
    private String orderId;
    private int goodsType;
    private String tradeNo;
    private String payId;

    /**
     * Starts empty and only grows; extras never reach the PayReq built in WeChatPayChannel.
     */
    private final Map<String, Object> extraParameters = new HashMap<>();

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public void setPrepayId(String prepayId) {
        this.prepayId = prepayId;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public void setNonceStr(String nonceStr) {
        this.nonceStr = nonceStr;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    /**
     * "package" is a Java keyword and cannot name the field, so both accessors map the JSON key
     * "package" onto packageStr.
     */
    @JSONField(name = "package")
    public String getPackageStr() {
        return packageStr;
    }

    @JSONField(name = "package")
    public void setPackageStr(String packageStr) {
        this.packageStr = packageStr;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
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

    @Override
    public int getGoodsType() {
        return goodsType;
    }

    public void setGoodsType(int goodsType) {
        this.goodsType = goodsType;
    }

    @Override
    public void addExtraParameters(Map<String, Object> extras) {
        // Merges into the existing map, so a repeated key keeps the latest value, e.g. adding
        // {"a":1} then {"a":2} leaves a = 2; HashMap.putAll throws on a null map.
        this.extraParameters.putAll(extras);
    }

    @Override
    public Object getExtraParameter(String key) {
        // Returns null both for an absent key and for a key stored with a null value.
        return this.extraParameters.get(key);
    }

    @Override
    @JSONField(serialize = false)
    public PayChannel getPayPlatform() {
        return PayChannel.WECHAT;
    }

    @Override
    public String toString() {
        // Prints only orderId, prepayId and goodsType, so the log lines in WeChatPayChannel never
        // include sign, nonceStr or appId.
        return "WeChatPayParameter{orderId='" + orderId + "', prepayId='" + prepayId + "', goodsType=" + goodsType + '}';
    }
}
