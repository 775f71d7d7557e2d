/*
 * Robolectric tests built on TransactionJobsTest.TradingPage that pin down the trading bridge's
 * edge behaviour: the sign header on scan requests, repeated polling and how closeChannel ends it,
 * how server status fields choose the callback, and the error texts sent to the page. No
 * certificate is applied here, so every case ends before any signing or decryption.
 */
package cn.meldario.biz.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.talrolor.container.PendingRequestsDrained;
import cn.talrolor.lib.util.sign.SignatureUtils;

import com.alibaba.fastjson.JSON;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The rules the trading jobs rest on: the scan flow's sign header, polling and closing, how the
 * server's statuses end each flow, and the messages the page gets on failure.
 */
@RunWith(RobolectricTestRunner.class)
public class TransactionRulesTest {
    private TransactionJobsTest.TradingPage app;

    @Before
    public void setUp() throws Exception {
        app = new TransactionJobsTest.TradingPage().start();
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    /** Every scan request is signed over its body; a busy business is polled until closed. */
    @Test
    @SuppressWarnings("unchecked")
    public void scanFlow_signsRequests_pollsWhileBusy_andStopsOnClose() throws Exception {
        // The busy answer repeats, so the flow keeps polling.
        app.answer("/v2/scan/getBusinessInfo", "{\"code\":0,\"success\":true,\"data\":{\"busiStatus\":1}}");
        app.js.getBusinessInfo("{\"qrCode\":\"scan-9\",\"appId\":\"app-1\",\"channelId\":\"ch-9\",\"qrCodeType\":\"3\"}");

        int first = app.awaitRequest("/v2/scan/getBusinessInfo");
        String body = app.bodies.get(first);
        // The sign header must equal SignatureUtils.createSign over the body's own fields.
        assertEquals(SignatureUtils.createSign((Map<String, Object>) JSON.parse(body)), app.signs.get(first));
        // subjectId comes from the session user id set in start, not from the page's request.
        assertEquals("user-1", JSON.parseObject(body).getString("subjectId"));
        // A second poll only appears once the looper clock moves on.
        app.awaitCount("/v2/scan/getBusinessInfo", 2);

        app.js.closeChannel();
        int close = app.awaitRequest("/v2/scan/closeChannel");
        assertEquals(SignatureUtils.createSign((Map<String, Object>) JSON.parse(app.bodies.get(close))),
                app.signs.get(close));
        // After the close, 20 s of looper time and waiting out pending requests must add no
        // further poll.
        int polls = app.count("/v2/scan/getBusinessInfo");
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        PendingRequestsDrained.awaitRequests();
        assertEquals(polls, app.count("/v2/scan/getBusinessInfo"));
    }

    /** The channel status ends the scan flow first, named by the code type; then the poll status. */
    @Test
    public void scanFlow_statusDecidesTheAnswer() throws Exception {
        String scan = "{\"qrCode\":\"scan-8\",\"appId\":\"app-1\",\"channelId\":\"ch-8\",\"qrCodeType\":\"4\"}";
        // channelStatus 2 ends the flow before pollStatus is looked at; with qrCodeType 4 the
        // message reads as an encryption failure.
        app.answer("/v2/scan/getBusinessInfo", "{\"code\":0,\"success\":true,\"data\":{\"channelStatus\":2,\"pollStatus\":1}}");
        app.js.getBusinessInfo(scan);
        assertEquals("lib.appTransaction.onBusinessCallback(false, '加密失败');",
                app.awaitScript("lib.appTransaction.onBusinessCallback(false, '加密失败');"));

        // channelStatus 1 alone ends the flow as a success.
        app.answer("/v2/scan/getBusinessInfo", "{\"code\":0,\"success\":true,\"data\":{\"channelStatus\":1}}");
        app.js.getBusinessInfo(scan);
        // The prefix includes "true", so the failure from the previous call still being last
        // cannot match.
        assertEquals("lib.appTransaction.onBusinessCallback(true, '成功');",
                app.awaitScript("lib.appTransaction.onBusinessCallback(true"));

        // pollStatus 1 without digest data ends in a failure naming that state.
        app.answer("/v2/scan/getBusinessInfo", "{\"code\":0,\"success\":true,\"data\":{\"pollStatus\":1}}");
        app.js.getBusinessInfo(scan);
        assertEquals("lib.appTransaction.onBusinessCallback(false, '获取文件摘要信息失败[pollStatus状态为1，并且没有数据]');",
                app.awaitScript("lib.appTransaction.onBusinessCallback(false, '获取文件摘要信息失败"));
    }

    /**
     * Sign info with status 0 and no content is polled again; any status but 0 and 1 ends it; status
     * 1 with nothing to sign ends it as done.
     */
    @Test
    public void signatureContent_pollsOnStatusZero_andEndsOnOtherStatus() throws Exception {
        app.answer("/trade/getChannelUuid", "{\"code\":0,\"success\":true,\"data\":{\"uuid\":\"uuid-5\"}}");
        // Status 0 first, then status 2 for every later poll.
        app.answer("/trade/getSignInfo", "{\"code\":0,\"success\":true,\"data\":{\"status\":0,\"signType\":1}}",
                "{\"code\":0,\"success\":true,\"data\":{\"status\":2,\"signType\":1}}");

        app.js.getSignatureContent("{\"companyId\":\"co-1\",\"qrCode\":\"qr-5\"}");
        // Two requests mean the status-0 answer was polled again instead of ending the flow.
        app.awaitCount("/trade/getSignInfo", 2);
        assertEquals("lib.appTransaction.onGetSignatureContentCallback(false, '获取文件摘要失败 [用户取消]', 'qr-5', '');",
                app.awaitScript("lib.appTransaction.onGetSignatureContentCallback("));
        // The earliest getSignInfo body carries the uuid from getChannelUuid.
        assertTrue(app.bodies.get(app.awaitRequest("/trade/getSignInfo")).contains("uuid-5"));

        app.answer("/trade/getChannelUuid", "{\"code\":0,\"success\":true,\"data\":{\"uuid\":\"uuid-7\"}}");
        // Status 1 with nothing to sign ends as a success with empty content.
        app.answer("/trade/getSignInfo", "{\"code\":0,\"success\":true,\"data\":{\"status\":1,\"signType\":1}}");
        app.js.getSignatureContent("{\"companyId\":\"co-1\",\"qrCode\":\"qr-7\"}");
        // The prefix includes qr-7, so the qr-5 failure cannot match.
        assertEquals("lib.appTransaction.onGetSignatureContentCallback(true, '', 'qr-7', '');",
                app.awaitScript("lib.appTransaction.onGetSignatureContentCallback(true, '', 'qr-7'"));
    }

    /** Failures reach the page with their message: nothing left to decrypt, bad parameters. */
    @Test
    public void failures_answerThePageWithTheirMessage() throws Exception {
        // Status 1 but an empty list: nothing to decrypt, which ends in a failure.
        app.answer("/trade/getEncryptInfo", "{\"code\":0,\"success\":true,\"data\":{\"status\":1,\"decryptInfos\":[]}}");
        app.js.getDecryptContent("{\"qrCode\":\"qr-6\",\"companyId\":\"co-1\",\"uuid\":\"uuid-6\"}");
        assertEquals("lib.appTransaction.onGetDecryptContentCallback(false, "
                        + "'没有需要解密的文件，请确认当前手机是否对该项目文件做过加密操作', '');",
                app.awaitScript("lib.appTransaction.onGetDecryptContentCallback("));

        // No pin and no company: rejected as illegal parameters before any server call.
        app.js.decryptData("{\"qrCode\":\"qr-6\",\"uuid\":\"uuid-6\"}");
        assertEquals("lib.appTransaction.onDecryptDataCallback(false, '解密失败 [参数不合法]', 0, 0);",
                app.awaitScript("lib.appTransaction.onDecryptDataCallback("));
    }
}
