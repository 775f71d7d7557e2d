/*
 * Callback with an error report by code and message and an availability check.
 */
package cn.meldario.biz.transaction.callback;

public interface ResultCallback {
    void onError(int code, String errorMessage);

    boolean isAvailable();
}
