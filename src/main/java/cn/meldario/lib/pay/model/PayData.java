/*
 * Keeps at most one appId per payment channel in an EnumMap keyed by PayChannel; putting a channel
 * again replaces its id, and a channel never put reads back as null.
 */
package cn.meldario.lib.pay.model;

import java.util.EnumMap;
import java.util.Map;

/**
 * 各支付渠道的 AppId
 */
public class PayData {

    private final Map<PayChannel, String> appIds = new EnumMap<>(PayChannel.class);

    public void putAppId(PayChannel channel, String appId) {
        appIds.put(channel, appId);
    }

    public String getAppId(PayChannel channel) {
        return appIds.get(channel);
    }
}
