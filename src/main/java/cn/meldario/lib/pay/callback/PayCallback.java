/*
 * Receives a finished payment's parameter, parsed result and raw result string, and supplies its
 * activity.
 */
package cn.meldario.lib.pay.callback;

import android.app.Activity;

import cn.meldario.lib.pay.model.PayParameter;
import cn.meldario.lib.pay.model.PayResult;

/**
 * 描述：支付结果回调
 *
 */
public interface PayCallback {
    void onPayResult(PayParameter payParameter, PayResult payResult, String resultStr);
    Activity getActivity();
}
