/*
 * Event object carrying one PayData; the constructor stores the given reference as is and getData
 * returns the same reference, null included. PayData is a plain mutable holder of five string
 * fields exposed through getters and setters. @Keep marks both classes so code shrinking does not
 * remove or rename them.
 */
package cn.talrolor.lib.util.model;

import android.support.annotation.Keep;

/**
 * 支付成功后通过 EventBus 发送的事件，携带订单与CA信息
 */
@Keep
public class CreatePayEvent {

    /**
     * Set only by the constructor; there is no setter, but the PayData it refers to stays mutable.
     */
    private PayData data;

    public CreatePayEvent(PayData data) {
        this.data = data;
    }

    public PayData getData() {
        return data;
    }

    /**
     * 支付结果数据
     */
    @Keep
    public static class PayData {
        /**
         * Every field starts null and changes only through its setter; nothing here checks the
         * values or how they relate.
         */
        private String orderId;
        private String envsn;
        private String caPin;
        private String caUserId;
        private String tradeNo;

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

        public String getCaPin() {
            return caPin;
        }

        public void setCaPin(String caPin) {
            this.caPin = caPin;
        }

        public String getCaUserId() {
            return caUserId;
        }

        public void setCaUserId(String caUserId) {
            this.caUserId = caUserId;
        }

        public String getTradeNo() {
            return tradeNo;
        }

        public void setTradeNo(String tradeNo) {
            this.tradeNo = tradeNo;
        }
    }
}
