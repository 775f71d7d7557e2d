/*
 * Maps Alipay resultStatus code strings to constants, each with a Chinese description. A static
 * block fills a lookup map from values(), and fromValue uses that map, so any code not in the map
 * becomes UNKNOWN.
 */
package cn.meldario.lib.pay.alipay;

import java.util.HashMap;
import java.util.Map;

/**
 * 描述：支付结果状态
 *
 */
public enum PayResultStatus {
    /**
     * 支付成功
     */
    SUCCESS("9000", "订单支付成功"),
    /**
     * 正在处理中，支付结果未知
     */
    PROCESSING("8000", "正在处理中，支付结果未知"),
    /**
     * 订单支付失败
     */
    FAIL("4000", "订单支付失败"),
    /**
     * 重复请求
     */
    REPLEAT_REQUEST("5000", "重复请求"),
    /**
     * 用户中途取消
     */
    CANCEL("6001", "用户中途取消"),
    /**
     * 网络连接出错
     */
    NETWORK_ERROR("6002", "网络连接出错"),
    /**
     * 支付结果未知，未识别的状态也归为此项
     */
    UNKNOWN("6004", "支付结果未知");

    PayResultStatus(String value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    private String value;
    private String desc;

    public String getValue() {
        return value;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Must be declared before the static block so that the map already exists when registerEnum
     * runs. The constants themselves are created before either.
     */
    private static final Map<String, PayResultStatus> ENUM_MAP = new HashMap<>();

    static {
        registerEnum(values());
    }

    public static PayResultStatus fromValue(String value) {
        PayResultStatus statusCodeEnum = ENUM_MAP.get(value);
        // For example "6001" gives CANCEL, while "1234" or null gives UNKNOWN, the same as "6004".
        return statusCodeEnum == null ? UNKNOWN : statusCodeEnum;
    }

    protected static void registerEnum(PayResultStatus[] values) {
        if (values != null) {
            for (PayResultStatus value : values) {
                String type = value.getValue();
                PayResultStatus previous = ENUM_MAP.put(type, value);
                if (previous != null) {
                    // A repeated code fails class initialization, so each code maps to exactly one
                    // constant.
                    throw new RuntimeException("重复的value:" + previous.name());
                }
            }
        }

    }
}
