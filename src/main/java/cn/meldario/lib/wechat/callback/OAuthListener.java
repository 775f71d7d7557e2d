/*
 * Callback for an OAuth attempt, carrying a success flag, a message and an authorization code.
 */
package cn.meldario.lib.wechat.callback;

public interface OAuthListener {
    void onResult(boolean isSuccess, String message, String code);
}
