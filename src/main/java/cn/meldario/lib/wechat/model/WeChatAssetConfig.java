/*
 * Holder for the WeChat config read from assets, with a check that an appId is present.
 */
package cn.meldario.lib.wechat.model;

import android.support.annotation.Keep;

import cn.talrolor.lib.util.text.StringUtils;

/**
 * assets/config_wechat.json: {"appId": "微信 AppId", "debug": false}
 */
@Keep
public class WeChatAssetConfig {
    private String appId;
    /**
     * true: 打开体验版小程序
     */
    private boolean debug;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * False for a null or empty appId; debug stays false when the config omits it.
     */
    public boolean isValid() {
        return StringUtils.isNotEmpty(appId);
    }
}
