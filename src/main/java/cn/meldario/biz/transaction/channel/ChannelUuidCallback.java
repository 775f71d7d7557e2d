/*
 * Receiver for ChannelUuidRequester: canContinue gates each request, and completion delivers a
 * uuid or an error.
 */
package cn.meldario.biz.transaction.channel;

public interface ChannelUuidCallback {
    boolean canContinue();

    void onGetChannelUuidCompleted(String uuid, boolean needSignature, String errorMsg);
}
