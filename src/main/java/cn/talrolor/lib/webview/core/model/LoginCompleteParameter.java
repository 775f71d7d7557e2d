/*
 * Bean holding a single user id string, null until setUserId runs, and kept whole under code
 * shrinking by @Keep.
 */
package cn.talrolor.lib.webview.core.model;

import android.support.annotation.Keep;

/**
 * auth.loginComplete 的参数
 */
@Keep
public class LoginCompleteParameter {
    private String userId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

}
