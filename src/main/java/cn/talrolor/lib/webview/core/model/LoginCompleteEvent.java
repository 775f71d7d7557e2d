/*
 * Immutable event carrying one JSON string, fixed in the constructor with no checks; toString
 * quotes it and prints null when absent.
 */
package cn.talrolor.lib.webview.core.model;

/**
 * 页面登录完成的 EventBus 事件，json 为页面传来的登录信息
 */
public class LoginCompleteEvent {
    private final String json;

    public LoginCompleteEvent(String json) {
        this.json = json;
    }

    public String getJson() {
        return json;
    }

    @Override
    public String toString() {
        return "LoginCompleteEvent{json='" + json + "'}";
    }
}
