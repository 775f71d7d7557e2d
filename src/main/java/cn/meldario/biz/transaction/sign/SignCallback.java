/*
 * Receives the single outcome of a SignFlow: isCanceled is checked before each step,
 * onSignatureCompleted ends automatic signing, and onGetSignatureContentCompleted delivers fetched
 * content in manual mode.
 */
package cn.meldario.biz.transaction.sign;

import cn.meldario.biz.transaction.model.SignInfoResponse;

/**
 * 签名回调
 */

public interface SignCallback {
    boolean isCanceled();

    void onSignatureCompleted(boolean success, String errorMsg);

    void onGetSignatureContentCompleted(boolean success, String errorMsg,
                                        String businessType, String channelUuid,
                                        SignInfoResponse signInfoResponse);
}
