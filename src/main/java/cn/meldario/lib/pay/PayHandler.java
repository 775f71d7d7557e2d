/*
 * Runs a payment as one shared instance, from creating the order, through the third-party SDK
 * call, to confirming the result with the backend. startPay and startPayWithOrder store the
 * activity and listener weakly and then get payment data from the backend or from the given JSON.
 * startPayWithParams instead launches WeChat straight from the JSON it is given. Handlers from
 * PayChannelFactory make the SDK call and report back through onPayResult. Success leads to
 * queryPayResult and failure to an Alipay trade query, and both end in the listener's
 * onPayComplete. The exception is the "ca" and "wx" channels, whose raw result goes to
 * onPageWillAppear. Fields such as payInfo, payParameter, platform, channel, querying and
 * hasCallback describe only the current payment, so each new start overwrites them.
 */
package cn.meldario.lib.pay;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.util.Log;

import cn.talrolor.lib.network.request.core.HttpCallback;
import cn.talrolor.lib.network.request.base.HttpRequest;
import cn.talrolor.lib.network.request.base.RequestListener;
import cn.talrolor.lib.network.request.model.BodyFormat;
import cn.talrolor.lib.network.request.model.HttpMethod;
import cn.talrolor.lib.network.request.model.HttpResponse;
import cn.talrolor.lib.network.request.model.RequestBody;
import cn.talrolor.lib.network.request.model.RetryCondition;
import cn.talrolor.lib.util.app.AppContext;
import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.toast.ToastUtils;
import cn.talrolor.lib.util.text.StringUtils;
import cn.talrolor.lib.util.utils.DomainManager;
import cn.talrolor.lib.util.utils.JsonUtils;
import cn.meldario.lib.pay.alipay.AliPayParameter;
import cn.meldario.lib.pay.callback.PayCallback;
import cn.meldario.lib.pay.callback.PayListener;
import cn.meldario.lib.pay.util.RetryConfig;
import cn.meldario.lib.pay.model.PayChannel;
import cn.meldario.lib.pay.model.PayData;
import cn.meldario.lib.pay.model.PayOrder;
import cn.meldario.lib.pay.model.PayParameter;
import cn.meldario.lib.pay.model.PayResult;
import cn.meldario.lib.pay.wechatpay.WeChatPayParameter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 支付流程控制类
 */
public class PayHandler implements RequestListener,PayCallback {

    /**
     * Eager singleton with a private constructor; every payment runs on this one object and shares
     * its fields.
     */
    private static final PayHandler instance = new PayHandler();
    private PayData payData;

    private PayHandler() {
    }

    public static PayHandler getInstance() {
        return instance;
    }

    public void setPayData(PayData payData) {
        this.payData = payData;
    }

    public PayData getPayData() {
        return payData;
    }

    /**
     * Weak references so the long-lived singleton doesn't keep a finished activity or listener
     * alive; getActivity and getCallback return null once they are collected, and every
     * notification checks for that.
     */
    private WeakReference<Activity> activityRef;
    private WeakReference<PayListener> callbackRef;

    /**
     * 三方支付的参数（由后台返回）
     */
    private PayParameter payInfo;
    /**
     * Alipay trade number read from the SDK response in queryPayResult and passed on to
     * handleQueryResult when the query answers.
     */
    private String tradeNo;

    /**
     * 三方支付订单的参数（通过支付下单请求时传入的）
     */
    private PayOrder payParameter;
    /**
     * Set only by the PayOrder path; retryPendingQuery does nothing while it is null.
     */
    private PayChannel platform;

    /**
     * 支付结果查询的网络请求
     */
    private HttpRequest queryRequest;

    /**
     * hasCallback turns true once an SDK result is reported, and querying is true while a result
     * query runs; retryPendingQuery skips when either is set.
     */
    private boolean hasCallback = false;
    private boolean querying = false;


    /**
     * 支付下单请求
     *
     * @param activity    指定的启动 Activity
     * @param platform    支付平台
     * @param parameter   下单参数
     * @param paycallback 支付回调
     */
    public void startPay(
            Activity activity,
            PayChannel platform,
            PayOrder parameter,
            PayListener paycallback
    ) {
        this.activityRef = new WeakReference<>(activity);
        this.callbackRef = new WeakReference<>(paycallback);
        // Clears any "ca" or "wx" channel left from a previous payment, so onPayResult takes the
        // normal query route for this one.
        this.channel = null;
        PayNode.setStartPayActivity(activity);
        requestThirdPartyOrder(platform, parameter);
    }

    /**
     * "ca" and "wx" make onPayResult hand the raw result to onPageWillAppear; "ca" also chooses
     * the field mapping in handleAlipayParams.
     */
    String channel;

    public void startPayWithParams(
            Activity activity,
            String channel,
            PayChannel platform,
            String parameter,
            PayListener paycallback
    ) {
        this.activityRef = new WeakReference<>(activity);
        this.callbackRef = new WeakReference<>(paycallback);
        this.channel = channel;
        PayNode.setStartPayActivity(activity);
        // No backend order request on this path; the WeChat parameters come entirely from the
        // given JSON.
        handleWeChatOrder(platform,channel,parameter);
    }

    public void startPayWithOrder(Activity activity,
                                  String channel,
                                  PayChannel platform,
                                  String orderInfoWithJson,
                                  PayListener paycallback
    ) {
        this.activityRef = new WeakReference<>(activity);
        this.callbackRef = new WeakReference<>(paycallback);
        this.channel = channel;
        PayNode.setStartPayActivity(activity);
        requestThirdPartyOrder(platform,channel,orderInfoWithJson);
    }

    /**
     * If the order JSON already has a payUrl, it is used directly (source 1). Otherwise the
     * backend is asked with GET on /pay/applyPay plus the orderId, and the response body goes to
     * handleAlipayParams with source 0. For example, orderId 42 gives the path
     * /pay/applyPay?orderId=42, which DomainManager then resolves.
     */
    private void requestThirdPartyOrder(PayChannel platform, String channel, String orderInfoWithJson) {
        JSONObject jsonObject = JSON.parseObject(orderInfoWithJson);
        String orderId = jsonObject.getString("orderId");
        String str = jsonObject.getString("payUrl");

        if (StringUtils.isNotEmpty(str)){
            handleAlipayParams(platform,str,orderInfoWithJson,channel,1);

            return;
        }

        LOG.info(LogModule.PAY, "支付参数Start get third party order, platform: [%s], parameter: [%s]", platform, orderInfoWithJson);
        orderId = "/pay/applyPay?orderId=" + orderId;

        orderId = DomainManager.getApiUrl(orderId);
        new HttpRequest.HttpRequestBuilder()
                .url(orderId)
                .method(HttpMethod.HttpGet)
                .body(RequestBody.create(BodyFormat.JSON, orderInfoWithJson))
                .name("getThirdPartyOrderApi")
                .callback(new HttpCallback() {
                    @Override
                    public void onResponse(@NonNull HttpRequest httpRequest, @NonNull HttpResponse httpResponse) {
                        super.onResponse(httpRequest, httpResponse);
                        Log.d("返回结果"," "+ httpResponse.getBody());
                        // Source 0 tells handleAlipayParams to read payUrl from the response's
                        // data object rather than use the body as is.
                        handleAlipayParams(platform,httpResponse.getBody(),orderInfoWithJson,channel,0);
                    }
                })
                .build().execute();

    }

    /**
     * Kept so onResponse can use isSame to tell the order response from other requests reported to
     * this listener.
     */
    private HttpRequest orderRequest;

    /**
     * 支付下单请求
     *
     * @param platform  支付平台
     * @param parameter 下单参数
     */
    private void requestThirdPartyOrder(PayChannel platform, PayOrder parameter) {
        LOG.info(LogModule.PAY, "Start get third party order, platform: [%s], parameter: [%s]", platform, parameter);

        // Records the order and resets both flags so that state from an earlier payment can't
        // suppress retryPendingQuery or change onPayResult.
        this.platform = platform;
        this.payParameter = parameter;
        this.hasCallback = false;
        this.querying = false;

        // The delegate supplies the order URL; the body always has payType 3 plus the order id.
        // For order A1 it is a JSON object with orderId A1 and payType 3.
        String url = PayManager.getProcessor().getDelegate().getOrderInfo(parameter);
        Map<String, String> params = new HashMap<>();
        params.put("orderId", parameter.getOrderId());
        params.put("payType", "3");
        String json = JsonUtils.toJson(params);
        // The PayOrder is attached as the tag so handleOrderResponse can recover it, and
        // listener(this) routes the response to onResponse.
        orderRequest = new HttpRequest.HttpRequestBuilder()
                .url(url)
                .method(HttpMethod.HttpPost)
                .body(RequestBody.create(BodyFormat.JSON, json))
                .name("getThirdPartyOrderApi")
                .tag(parameter)
                .listener(this)
                .build();
        orderRequest.execute();
    }

    /**
     * With source 1, s is the pay URL itself; otherwise s is a response body whose data.payUrl is
     * taken. For channel "ca", payType is 0 and orderId, out_trade_no and user_id are mapped
     * directly. For any other channel, payType is 1, the order id comes from out_trade_no, and
     * both outTradeNo and userId come from user_id. Any exception while parsing or paying ends in
     * onPayComplete(false, "支付失败").
     */
    private void handleAlipayParams(PayChannel platform, String s, String orderInfoWithJson, String channel,int source) {
        cn.meldario.lib.pay.callback.PayHandler channelHandler = PayChannelFactory.createChannel(platform);
        try {
            String str;
            if (source == 1){
                str = s;
            }else {
                JSONObject json = JSON.parseObject(s);
                str = json.getJSONObject("data").getString("payUrl");
            }

            JSONObject jsonParam = JSON.parseObject(orderInfoWithJson);
            String orderId;
            String outTradeNo;
            String userId;
            int payType = 1;
            if (channel.equals("ca")) {
                payType = 0;
                orderId = jsonParam.getString("orderId");
                outTradeNo = jsonParam.getString("out_trade_no");
                userId = jsonParam.getString("user_id");
            } else {
                orderId = jsonParam.getString("out_trade_no");
                outTradeNo = jsonParam.getString("user_id");
                userId = jsonParam.getString("user_id");
            }
            // Replaces payInfo with the Alipay parameters, and this handler receives the SDK
            // outcome through onPayResult.
            payInfo = new AliPayParameter(orderId, payType, str, outTradeNo, userId);
            Log.d("支付宝入参", " " + JsonUtils.toJson(payInfo));
            channelHandler.pay(payInfo, this);
        } catch (Exception e) {
            e.printStackTrace();
            PayListener paycallback = getCallback();
            if (paycallback != null) {
                paycallback.onPayComplete(false, "支付失败");
            }
        }
    }

    /**
     * payUrl holds a nested JSON string whose appPay object is turned into a WeChatPayParameter.
     * The ids and the package value are then copied onto it from the outer JSON. When payUrl is
     * absent, nothing is launched and the listener is not called.
     */
    private void handleWeChatOrder(PayChannel platform, String channel, String s) {
        cn.meldario.lib.pay.callback.PayHandler channelHandler = PayChannelFactory.createChannel(platform);
        JSONObject jsonParam = JSON.parseObject(s);
        String orderId = jsonParam.getString("orderId");
        String outTradeNo = jsonParam.getString("out_trade_no");
        String userId = jsonParam.getString("user_id");
        String payUrl = jsonParam.getString("payUrl");

        if (payUrl != null) {
            JSONObject appPay = (JSONObject) JSONObject.parse(payUrl);
            JSONObject jsonObjectApppay = appPay.getJSONObject("appPay");
            String packageStr = jsonObjectApppay.getString("package");
            payInfo = JSONObject.parseObject(jsonObjectApppay.toString(), WeChatPayParameter.class);
            ((WeChatPayParameter) payInfo).setGoodsType(0);
            ((WeChatPayParameter) payInfo).setOrderId(orderId);
            ((WeChatPayParameter) payInfo).setTradeNo(outTradeNo);
            ((WeChatPayParameter) payInfo).setPayId(userId);
            ((WeChatPayParameter) payInfo).setPackageStr(packageStr);
            /**
             * 唤起支付
             */
            channelHandler.pay(payInfo, this);
            // Setting both flags makes retryPendingQuery ignore this payment; onPayResult later
            // sets querying back to false.
            querying = true;
            hasCallback = true;
        }
    }

    /**
     * Null when no payment has started or the listener has been collected.
     */
    private PayListener getCallback() {
        return callbackRef != null ? callbackRef.get() : null;
    }

    /**
     * 唤起三方支付回调（成功、失败、取消）
     */
    @Override
    public void onPayResult(PayParameter parameter, PayResult result, String data) {
        // Marks that the SDK answered, which also stops retryPendingQuery from starting a
        // duplicate query.
        hasCallback = true;
        querying = false;

        PayListener paycallback = getCallback();
        // Channels "ca" and "wx" get the SDK result back without any backend check; if their
        // listener is gone, the code falls through to the query path below.
        if (("ca".equals(channel)||"wx".equals(channel))&&paycallback != null ){
            paycallback.onPageWillAppear(result);
            return;
        }

        // A non-success SDK result is still checked with the trade query, and only a TRADE_SUCCESS
        // status there leads on to confirmation.
        if (result.isSuccess()) {
            queryPayResult(parameter, result, data, false);
        } else {
            queryAlipayTrade(parameter, result);
        }
    }

    /**
     * 通过支付宝交易查询接口确认支付结果
     *
     * @param parameter 支付参数
     * @param result    支付结果
     */
    private void queryAlipayTrade(PayParameter parameter, PayResult result) {
        String apiUrl = DomainManager.getApiUrl("/alipay/alipayTradeQuery");
        Map<String, String> params = new HashMap<>();
        // Goods type 0 sends tradeNo as out_trade_no and payId as user_id; other types send
        // orderId as out_trade_no and tradeNo as user_id.
        if (parameter.getGoodsType() == 0) {
            params.put("out_trade_no", parameter.getTradeNo());
            params.put("user_id", parameter.getPayId());
        } else {
            params.put("out_trade_no", parameter.getOrderId());
            params.put("user_id", parameter.getTradeNo());
        }
        String json = JsonUtils.toJson(params);
        Log.d("支付查询获取路径", apiUrl + "::" + json);
        // rawResponse(true) makes the body readable as rawBody in the callback below.
        new HttpRequest.HttpRequestBuilder()
                .url(apiUrl)
                .method(HttpMethod.HttpPost)
                .body(RequestBody.create(BodyFormat.JSON, json))
                .rawResponse(true)
                .name("getPayResult")
                .background(true)
                .callback(new HttpCallback() {
                    @Override
                    public void onResponse(@NonNull HttpRequest httpRequest, @NonNull HttpResponse httpResponse) {
                        super.onResponse(httpRequest, httpResponse);
                        Log.d("支付查询订单结果", ":::" + httpResponse.rawBody);
                        try {
                            if (httpResponse.isSuccess() && httpResponse != null) {
                                JSONObject jsonObject = JSON.parseObject(httpResponse.rawBody);
                                if (jsonObject != null) {
                                    JSONObject data = jsonObject.getJSONObject("data");
                                    if (data != null) {
                                        String tradeStatus = data.getString("tradeStatus");
                                        String tradeNo = data.getString("tradeNo");
                                        String outTradeNo = data.getString("outTradeNo");
                                        if (tradeStatus != null) {
                                            // Only TRADE_SUCCESS goes on: a JSON object with
                                            // orderId, tradeNo and outTradeNo is built, and isPay
                                            // true makes queryPayResult send it unchanged.
                                            if (tradeStatus.equals("TRADE_SUCCESS")) {
                                                Map<String, String> resultParams = new HashMap<>();
                                                resultParams.put("orderId", parameter.getOrderId());
                                                resultParams.put("tradeNo", tradeNo);
                                                resultParams.put("outTradeNo", outTradeNo);
                                                String resultJson = JsonUtils.toJson(resultParams);
                                                queryPayResult(parameter, result, resultJson, true);
                                                return;
                                            }
                                            // Any other status, a missing data object or status, a
                                            // failed response or a parse exception all end with
                                            // the SDK result's message as a failure.
                                            notifyPayFailed(result);
                                            return;
                                        }
                                    }
                                }
                            }
                            notifyPayFailed(result);
                        } catch (Exception e) {
                            notifyPayFailed(result);
                        }
                    }
                })
                .build().execute();
    }

    /**
     * 查询支付结果
     *
     * @param parameter 支付参数
     * @param result    支付结果
     */
    private void queryPayResult(PayParameter parameter, PayResult result, String json, boolean isPay) {
        LOG.info(LogModule.PAY, "Start query pay result, platform: [%s], result: [%s]", parameter.getPayPlatform(), result);

        // Clearing payInfo and setting querying keeps retryPendingQuery from starting a second
        // query while this one runs.
        payParameter = null;
        payInfo = null;
        querying = true;

        int retryCount;
        // Browser payments with goods type 0 get 6 attempts; all others get 3.
        if (parameter.getPayPlatform() == PayChannel.BROWSER && parameter.getGoodsType() == 0) {
            retryCount = 6;
        } else {
            retryCount = 3;
        }

        // The delegate gives the base URL, and the order id is appended: order A1 adds
        // ?orderId=A1.
        String url = PayManager.getProcessor().getDelegate().encodeParameter(parameter);
        url = url + "?orderId=" + parameter.getOrderId();

        try {
            // When isPay is false, json is the SDK's result string. Its
            // alipay_trade_app_pay_response trade_no and out_trade_no are repacked with the order
            // id, and if that object or the whole JSON is missing, an empty body is sent.
            if (!isPay){
                JSONObject jsonObject = JSON.parseObject(json);
                if (jsonObject!=null){
                    JSONObject alipay_response = jsonObject.getJSONObject("alipay_trade_app_pay_response");
                    if (alipay_response!=null){
                        tradeNo = alipay_response.getString("trade_no");
                        String out_trade_no = alipay_response.getString("out_trade_no");

                        Map<String,String> params = new HashMap<>();
                        params.put("orderId",parameter.getOrderId());
                        params.put("tradeNo",tradeNo);
                        params.put("outTradeNo",out_trade_no);
                        json = JsonUtils.toJson(params);
                    }else {
                        json = "";
                    }
                }else {
                    json = "";
                }
            }

            LOG.info(LogModule.PAY, "支付结果查询地址 [%s]", url + json);
            queryRequest = new HttpRequest.HttpRequestBuilder()
                    .url(url)
                    .method(HttpMethod.HttpPost)
                    .name("queryPayResultApi")
                    .tag(parameter)
                    .body(RequestBody.create(BodyFormat.JSON, json))
                    .retryCount(retryCount)
                    .background(true)
                    .retryStrategy(new RetryCondition() {

                        // Counts attempts for the log only; the limit on attempts comes from
                        // retryCount on the builder.
                        private int retryCount;

                        @Override
                        public boolean shouldRetry(HttpResponse httpResponse) {
                            retryCount++;

                            // Stops retrying as soon as the delegate accepts the response body.
                            if (PayManager.getProcessor().getDelegate().verifyResult(parameter, httpResponse.getBody())) {
                                return false;
                            }

                            LOG.warning(LogModule.PAY, "Query pay result, retry [%s] time, errorMsg: [%s]", retryCount, httpResponse.getErrorMessage());

                            // Sleeps the request's thread for the configured delay, for example
                            // 1.5 seconds becomes 1500 ms; if interrupted, the retry still goes
                            // ahead.
                            float time = RetryConfig.getDelaySeconds();

                            try {
                                TimeUnit.MILLISECONDS.sleep((long) (time * 1000));
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            return true;
                        }
                    })
                    .callback(new HttpCallback() {
                        @Override
                        public void onResponse(@NonNull HttpRequest httpRequest, @NonNull HttpResponse httpResponse) {
                            super.onResponse(httpRequest, httpResponse);

                            LOG.info(LogModule.PAY, "支付结果查询返回 [%s]", httpResponse.getBody());

                            // Passes the tradeNo field as it stands when the response arrives.
                            handleQueryResult(httpRequest, httpResponse, tradeNo, isPay);
                        }
                    })
                    .build();

            queryRequest.execute();
        } catch (Exception e) {
            // A failure while building the query only shows a toast: the listener isn't called and
            // querying stays true.
            ToastUtils.showToastText(AppContext.get(), "支付参数错误", false);
        }

    }

    /**
     * 处理支付结果查询返回
     *
     * @param httpRequest  支付结果请求
     * @param httpResponse 支付结果返回
     */
    private void handleQueryResult(HttpRequest httpRequest, HttpResponse httpResponse, String tradeNo, boolean isPay) {
        try {
            // The tag is the PayParameter set in queryPayResult.
            PayParameter parameter = (PayParameter) httpRequest.getTag();

            boolean paySuccess = PayManager.getProcessor().getDelegate().verifyResult(parameter, httpResponse.getBody());

            PayListener paycallback = getCallback();

            if (paySuccess) {

                Log.d("支付请求参数", httpRequest.getRequestBody().getContent());

                LOG.info(LogModule.PAY, "Query  pay result success, platform: [%s], result: [%s]",
                        parameter.getPayPlatform(), httpResponse.getBody());
                if (paycallback != null) {
                    // Confirmations that came through the trade query finish with an empty
                    // message; the direct SDK path reports "支付成功".
                    if (isPay) {
                        paycallback.onPayComplete(true, "");
                    } else {
                        paycallback.onPayComplete(true, "支付成功");
                    }

                }
            } else {
                // The server's error is wrapped, so "timeout" becomes "支付失败 [timeout]"; with no
                // message it is plain "支付失败".
                String message = httpResponse.getErrorMessage();

                if (StringUtils.isNotEmpty(message)) {
                    message = String.format("支付失败 [%s]", message);
                } else {
                    message = "支付失败";
                }

                LOG.warning(LogModule.PAY, "Query pay result failed, platform: [%s], errorMsg: [%s]",
                        parameter.getPayPlatform(), message);

                if (paycallback != null) {
                    paycallback.onPayComplete(false, message);
                }
            }
        } catch (Exception e) {
            PayListener paycallback = getCallback();
            if (paycallback != null) {
                paycallback.onPayComplete(false, "支付失败 [未知错误] ");
            }
        }

        // Cleared on every path, including the exception one, so retryPendingQuery can run again.
        querying = false;
    }

    /**
     * Reports failure using the message carried by the SDK result.
     */
    private void notifyPayFailed(PayResult result) {
        PayListener paycallback = getCallback();
        if (paycallback != null) {
            paycallback.onPayComplete(false, result.getMessage());
        }
    }

    /**
     * Gives the PayCallback side the activity stored by the last start call, or null once it is
     * collected.
     */
    @Override
    public Activity getActivity() {
        Activity activity = null;
        if (activityRef != null) {
            activity = activityRef.get();
        }
        return activity;
    }

    /**
     * Meant to be called when no SDK result has arrived. It does nothing while a query runs or
     * after a result came in, when no backend order was made, when payInfo has been cleared, or
     * for Alipay. Otherwise it builds a result from the stored order through the delegate and
     * either hands it to a "ca" listener or starts a result query.
     */
    public void retryPendingQuery() {
        // getInstance returns this same object, so these are this handler's own flags.
        if (PayHandler.getInstance().querying || PayHandler.getInstance().hasCallback) {
            return;
        }

        if (platform == null || payInfo == null) {
            return;
        }

        if (this.payInfo.getPayPlatform() == PayChannel.ALIPAY) {
            return;
        }

        // payParameter is still set here, because only queryPayResult clears it and the check on
        // payInfo above rules that out.
        PayResult result = PayManager.getProcessor().getDelegate().convertResult(payParameter);
        PayListener paycallback = getCallback();
        if ("ca".equals(channel) && paycallback != null) {
            paycallback.onPageWillAppear(result);
            return;
        }

        queryPayResult(this.payInfo, result, "", false);
    }

    @Override
    public boolean onPrepareParams(@NonNull HttpRequest httpRequest, @NonNull Map<String, Object> map) {
        return true;
    }

    @Override
    public void onResponse(@NonNull HttpRequest httpRequest, @NonNull HttpResponse httpResponse) {
        // Only the order request is handled here; result queries answer through their own
        // HttpCallback.
        if (httpRequest.isSame(orderRequest)) {
            handleOrderResponse(httpRequest, httpResponse);
        }
    }

    @Override
    public void onRequestStart(@NonNull HttpRequest httpRequest) {

    }

    /**
     * The PayOrder is taken from the tag, and the delegate builds the SDK parameters from a
     * non-empty body. The outcome is either launching the channel, success for an order already
     * paid, or a failure message.
     */
    private void handleOrderResponse(HttpRequest httpRequest, HttpResponse httpResponse) {
        PayOrder payParameter = (PayOrder) httpRequest.getTag();
        PayChannel payPlatform = payParameter.getPayPlatform();
        PayParameter paySdkParameter = null;
        if (StringUtils.isNotEmpty(httpResponse.getBody())) {
            paySdkParameter = PayManager.getProcessor().getDelegate().createPayParameter(payParameter, httpResponse.getBody());
        }

        if (paySdkParameter != null) {
            LOG.info(LogModule.PAY, "Get third party order success, platform: [%s], payParameter: [%s]",
                    payPlatform, paySdkParameter);

            this.payInfo = paySdkParameter;

            cn.meldario.lib.pay.callback.PayHandler channelPay = PayChannelFactory.createChannel(payPlatform);

            // If the channel reports it can't be used, the payment fails with "支付平台未安装" and no SDK
            // call is made.
            if (channelPay.isAvailable()) {
                channelPay.pay(paySdkParameter, this);
            } else {
                String errorMsg = "支付平台未安装";

                LOG.warning(LogModule.PAY, "Calling third-party pay fail, payment platform not installed, platform: [%s], errorMsg: [%s]",
                        payPlatform, errorMsg);

                PayListener paycallback = getCallback();
                if (paycallback != null) {
                    paycallback.onPayComplete(false, errorMsg);
                }
            }
        } else if (httpResponse.getErrorCode() == 4303557231610L) {
            LOG.warning(LogModule.PAY, "Get third party order success, already pay successfully, platform: [%s]", payPlatform);

            PayListener paycallback = getCallback();
            if (paycallback != null) {
                paycallback.onPayComplete(true, "");
            }
        } else {
            // An error "x" becomes "支付失败 [x]"; with no server message it becomes "支付失败
            // [创建第三方支付订单失败]".
            String message = StringUtils.isNotEmpty(httpResponse.getErrorMessage()) ? httpResponse.getErrorMessage() : "创建第三方支付订单失败";
            message = String.format("支付失败 [%s]", message);

            LOG.warning(LogModule.PAY, "Get third party order failed, platform: [%s], errorMsg: [%s]", payPlatform, message);

            PayListener paycallback = getCallback();
            if (paycallback != null) {
                paycallback.onPayComplete(false, message);
            }
        }
    }

}
