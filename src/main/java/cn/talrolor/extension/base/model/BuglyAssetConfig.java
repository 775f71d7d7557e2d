package cn.talrolor.extension.base.model;

import android.support.annotation.Keep;

import cn.talrolor.lib.util.text.StringUtils;

@Keep
public class BuglyAssetConfig {
    // Bugly 应用ID
    private String appId;

    /**
     * A null or empty appId makes the config invalid.
     */
    public boolean isValid() {
        return !StringUtils.isEmpty(appId);
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
