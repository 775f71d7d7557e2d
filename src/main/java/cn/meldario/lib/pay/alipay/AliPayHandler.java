/*
 * Runs an Alipay payment off the main thread. pay logs the parameter and starts an AliPayTask. Its
 * doInBackground calls the SDK's PayTask.payV2 with the order info from AliPayParameter and the
 * activity supplied by the callback. onPostExecute turns the returned map into an AliPayResult,
 * using PayResultStatus.fromValue, and hands it back to the callback. The callback is held weakly.
 * If it is gone before the payment starts, an empty map is produced. If it is gone afterwards, the
 * result is only logged.
 */
package cn.meldario.lib.pay.alipay;

import android.app.Activity;

import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.task.BackgroundTask;
import cn.meldario.lib.pay.callback.PayCallback;
import cn.meldario.lib.pay.callback.PayHandler;
import cn.meldario.lib.pay.model.PayParameter;

import com.alipay.sdk.app.PayTask;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 描述：支付宝处理类
 *
 */
public class AliPayHandler implements PayHandler {
    @Override
    public void pay(PayParameter parameter, PayCallback callback) {
        LOG.info(LogModule.PAY, "AliPay start pay, parameter: [%s]", parameter);
        // Each call creates and runs a new task; concurrent calls are neither queued nor
        // de-duplicated.
        new AliPayTask(parameter, callback).execute();
    }

    @Override
    public boolean isAvailable() {
        /*默认支持*/
        return true;
    }

    private static class AliPayTask extends BackgroundTask<Void, Void, Map<String, String>> {

        private PayParameter parameter;

        /**
         * A weak reference, so a pending task does not keep the callback, or the activity it
         * returns, from being collected.
         */
        private WeakReference<cn.meldario.lib.pay.callback.PayCallback> callbackRef;

        public AliPayTask(PayParameter parameter, cn.meldario.lib.pay.callback.PayCallback callback) {
            this.parameter = parameter;
            this.callbackRef = new WeakReference<>(callback);
        }

        /**
         * Returns null once the callback has been collected.
         */
        private cn.meldario.lib.pay.callback.PayCallback getCallback() {
            if (callbackRef != null) {
                return callbackRef.get();
            }
            return null;
        }

        @Override
        protected Map<String, String> doInBackground(Void... voids) {
            cn.meldario.lib.pay.callback.PayCallback callback = getCallback();
            if (callback == null) {
                LOG.warning(LogModule.PAY, "AliPay pay failed, callback is null, parameter: [%s]", parameter);
                // An empty map instead of null lets onPostExecute read keys safely; the missing
                // resultStatus then maps to UNKNOWN.
                return new HashMap<>();
            }
            Activity activity = callback.getActivity();
            if (activity == null) {
                LOG.warning(LogModule.PAY, "AliPay pay failed, activity is null, parameter: [%s]", parameter);
                return new HashMap<>();
            }
            PayTask alipay = new PayTask(activity);
            // The parameter must be an AliPayParameter, or this cast throws ClassCastException.
            // payV2 blocks until the payment ends, which is why it runs in doInBackground.
            Map<String, String> result = alipay.payV2(((AliPayParameter) parameter).getOrderInfo(), true);
            if (result == null) {
                result = new HashMap<>();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Map<String, String> result) {
            super.onPostExecute(result);
            // Absent keys give null, as with the empty map from the early returns.
            String resultStatus = result.get("resultStatus");
            String memo = result.get("memo");
            String resultStr = result.get("result");

            AliPayResult payResult = new AliPayResult(parameter.getOrderId(), parameter.getGoodsType());
            // For example "9000" gives SUCCESS and "6001" gives CANCEL; null or an unlisted code
            // gives UNKNOWN.
            payResult.setStatus(PayResultStatus.fromValue(resultStatus));
            payResult.setMemo(memo);
            payResult.setResult(resultStr);
            if (payResult.isSuccess()) {
                LOG.info(LogModule.PAY, "AliPay pay success, parameter: [%s], payResult: [%s]", parameter, payResult);
            } else {
                LOG.warning(LogModule.PAY, "AliPay pay failed, parameter: [%s], payResult: [%s]", parameter, payResult);
            }
            // Read again because the callback may have been collected while the payment ran. In
            // that case the result is logged but not delivered.
            cn.meldario.lib.pay.callback.PayCallback callback = getCallback();
            if (callback != null) {
                // The raw "result" string is passed along with the parsed result.
                callback.onPayResult(parameter, payResult, resultStr);
            }
        }
    }
}
