/*
 * Callback for a business step: a cancel check and a completion with a success flag and message.
 */
package cn.meldario.biz.transaction.scan;

public interface BusinessCallback {
    boolean isCanceled();

    void onBusinessCompleted(boolean success, String message);
}
