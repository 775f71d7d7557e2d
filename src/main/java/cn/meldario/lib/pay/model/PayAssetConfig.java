/*
 * Holds the one appId read from the pay asset config; isValid is true only when that id is
 * non-empty, so an unset or empty id counts as not configured.
 */
package cn.meldario.lib.pay.model;

import android.support.annotation.Keep;

import cn.talrolor.lib.util.text.StringUtils;

/**
 * assets/config_pay.json: {"appId": "微信支付 AppId"}
 */
@Keep
public class PayAssetConfig {
    private String appId;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public boolean isValid() {
        return StringUtils.isNotEmpty(appId);
    }
}
