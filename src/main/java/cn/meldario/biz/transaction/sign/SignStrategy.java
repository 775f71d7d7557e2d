/*
 * A signing method: sign handles one fetched item under a channel uuid, and resume is forwarded
 * from SignFlow.resume.
 */
package cn.meldario.biz.transaction.sign;

import cn.meldario.biz.transaction.model.SignInfoResponse;

/**
 * 签名策略
 */

public interface SignStrategy {

    void sign(String pin, String uuid, SignInfoResponse signInfoResponse, String signMode);

    void resume();
}
