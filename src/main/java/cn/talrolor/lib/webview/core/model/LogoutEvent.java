/*
 * Immutable event holding one token string fixed at construction; toString embeds it quoted, or
 * prints null if the token was null.
 */
package cn.talrolor.lib.webview.core.model;

/**
 * EventBus 事件，token 为退出前的旧 token
 */
public class LogoutEvent {
    private final String token;

    public LogoutEvent(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "LogoutEvent{token='" + token + "'}";
    }
}
