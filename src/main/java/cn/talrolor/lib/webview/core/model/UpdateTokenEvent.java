/*
 * Immutable event wrapping one token string set in the constructor without validation; toString
 * shows it quoted, or as null.
 */
package cn.talrolor.lib.webview.core.model;

/**
 * EventBus 事件，token 为新的 token
 */
public class UpdateTokenEvent {
    private final String token;

    public UpdateTokenEvent(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "UpdateTokenEvent{token='" + token + "'}";
    }
}
