/*
 * Lets a SignStrategy report back to its flow: finish the session, fetch the next sign info for a
 * uuid, return raw signature content, or check whether to continue.
 */
package cn.meldario.biz.transaction.sign;

import cn.meldario.biz.transaction.model.SignInfoResponse;

/**
 * SignSession session for sign
 */

public interface SignSession {
    void onSignFinished(boolean success, String errorMsg);

    void requestSignInfo(String uuid);

    void onSignContent(boolean success, SignInfoResponse signInfoResponse, String signatureValue, String errorMsg);

    boolean canContinue();
}
