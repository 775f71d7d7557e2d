/*
 * Drives the pay bridge end to end against a MockWebServer for the payment API. Order requests get
 * the body held in orderAnswer, query requests are counted and answer payStatus 1 or 0 depending
 * on paid, and every other path gets 404. setUp points the API domain at the server, initialises
 * the request client, shortens the retry delay, creates the PayNode and attaches the bridge to a
 * FakePage. Tests start a payment, wait for the started intent, simulate the return to the app
 * through the node's lifecycle callback, and check the onPayComplete script and the query count.
 */
package cn.meldario.lib.pay;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicInteger;

import cn.meldario.lib.FakePage;
import cn.meldario.lib.pay.alipay.AliPayHandler;
import cn.meldario.lib.pay.bidsun.DefaultPayProvider;
import cn.meldario.lib.pay.browser.BrowserPayChannel;
import cn.meldario.lib.pay.jsinterface.PayJSInterface;
import cn.meldario.lib.pay.model.PayChannel;
import cn.meldario.lib.pay.util.RetryConfig;
import cn.meldario.lib.pay.wechatpay.WeChatPayChannel;
import cn.talrolor.lib.network.client.NetworkManager;
import cn.talrolor.lib.network.request.base.HttpRequest;
import cn.talrolor.lib.util.utils.DomainManager;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Payment through the pay bridge against a local payment server that answers
 * unpaid unless the test itself marks the order paid.
 */
@RunWith(RobolectricTestRunner.class)
public class PayJobTest {

    /**
     * Sent back as payUrl in the order answer; the browser tests expect exactly this as the data
     * of the started VIEW intent.
     */
    private static final String CASHIER = "https://cashier.invalid/pay?order=o1";

    private MockWebServer server;
    /**
     * Both flags are volatile because the test thread sets them while the dispatcher reads them on
     * the server's own threads.
     */
    private volatile String orderAnswer;
    private volatile boolean paid;
    /**
     * Incremented from the server's threads, so an AtomicInteger keeps the count exact for the
     * assertions.
     */
    private final AtomicInteger queries = new AtomicInteger();
    private Application app;
    private FragmentActivity activity;
    private FakePage page;
    private PayJSInterface bridge;
    private PayNode node;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                if (path.startsWith(DefaultPayProvider.ORDER_PATH)) {
                    return new MockResponse().setBody(orderAnswer);
                }
                if (path.startsWith(DefaultPayProvider.QUERY_PATH)) {
                    queries.incrementAndGet();
                    return new MockResponse().setBody("{\"success\":true,\"data\":{\"payStatus\":" + (paid ? 1 : 0) + "}}");
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        // The trailing slash is stripped so the domain and the request paths join without a double
        // slash.
        DomainManager.setApiDomain(server.url("/").toString().replaceAll("/$", ""));
        HttpRequest.HttpRequestBuilder.init(RuntimeEnvironment.getApplication(), null);
        NetworkManager.init(new okhttp3.OkHttpClient.Builder());
        // With a 0.01 s delay, the retried queries finish within the polling window.
        RetryConfig.setDelaySeconds(0.01f);
        app = RuntimeEnvironment.getApplication();
        node = new PayNode();
        node.onCreate(app, app.getPackageName(), true);

        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        page = new FakePage(activity);
        bridge = page.attach(new PayJSInterface());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Waits up to 6000 × 10 ms, idling the main looper, for the page to receive onPayComplete;
     * fails the test if nothing arrives.
     */
    private String awaitOutcome() {
        for (int i = 0; i < 6000 && page.lastScript("lib.pay.onPayComplete") == null; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException ignored) {
            }
        }
        String script = page.lastScript("lib.pay.onPayComplete");
        assertNotNull("page got no outcome", script);
        return script;
    }

    /**
     * Returns the next intent started from the activity, or null after 6000 polls of 10 ms.
     */
    private Intent awaitStarted() {
        for (int i = 0; i < 6000; i++) {
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException ignored) {
            }
        }
        return null;
    }

    /** The user comes back to the page that started the payment. */
    private void returnToApp() {
        // Calls the node's first registered lifecycle callback directly with the paying activity,
        // as a resume would.
        node.registerActivityLifecycleCallbacks().get(0).onActivityResumed(activity);
        // Advances the main looper clock by 1.1 s so that work the resume posts with a delay also
        // runs.
        ShadowLooper.idleMainLooper(1100, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    @Test
    public void browserPaymentIsQueriedOnReturnAndUnpaidIsReported() {
        orderAnswer = "{\"success\":true,\"data\":{\"payUrl\":\"" + CASHIER + "\"}}";
        bridge.startPay("{\"orderId\":\"o1\",\"payType\":\"BROWSER\",\"goodsType\":0}");
        Intent browser = awaitStarted();
        assertNotNull(browser);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(CASHIER, browser.getDataString());

        returnToApp();
        String outcome = awaitOutcome();
        // payStatus stays 0 throughout, so the outcome is a failure.
        assertTrue(outcome, outcome.startsWith("lib.pay.onPayComplete(false, '支付失败"));
        // a browser payment of a certificate order is queried 1 + 6 times
        assertEquals(7, queries.get());
    }

    // ---- rules the payment rests on ----

    @Test
    public void paidOrderIsReportedAndQueryStopsRetrying() {
        orderAnswer = "{\"success\":true,\"data\":{\"payUrl\":\"" + CASHIER + "\"}}";
        // A lower-case "browser" and goodsType 1 are accepted as well; this order's query is
        // expected once and no more.
        bridge.startPay("{\"orderId\":\"o2\",\"payType\":\"browser\",\"goodsType\":1}");
        assertNotNull(awaitStarted());
        paid = true;
        returnToApp();
        assertEquals("lib.pay.onPayComplete(true, '支付成功');", awaitOutcome());
        // The first query already sees payStatus 1, so no retry follows.
        assertEquals(1, queries.get());
    }

    @Test
    public void alreadyPaidOrderAnswersSuccessWithoutPaying() {
        // A failed order answer with this code and message is expected to mean already paid:
        // success with an empty message, no browser and no query.
        orderAnswer = "{\"success\":false,\"code\":4303557231610,\"message\":\"已支付\"}";
        bridge.startPay("{\"orderId\":\"o3\",\"payType\":\"BROWSER\"}");
        assertEquals("lib.pay.onPayComplete(true, '');", awaitOutcome());
        assertEquals(0, queries.get());

        // Scripts are cleared so awaitOutcome sees the second payment's answer, not the first.
        page.scripts.clear();
        orderAnswer = "{\"success\":false,\"code\":500,\"message\":\"订单不存在\"}";
        // The second payment goes through a new bridge instance on the same page.
        PayJSInterface other = page.attach(new PayJSInterface());
        other.startPay("{\"orderId\":\"o4\",\"payType\":\"BROWSER\"}");
        assertTrue(awaitOutcome().startsWith("lib.pay.onPayComplete(false, '支付失败 ["));
    }

    @Test
    public void missingPlatformAndBadParametersAreReported() {
        orderAnswer = "{\"success\":true,\"data\":{\"appPay\":{\"appid\":\"wx1\",\"partnerid\":\"p\",\"prepayid\":\"pp\","
                + "\"noncestr\":\"n\",\"timestamp\":\"1\",\"package\":\"Sign=WXPay\",\"sign\":\"s\"}}}";
        // A WeChat order carrying app pay parameters; in this environment the outcome is the
        // not-installed message.
        bridge.startPay("{\"orderId\":\"o5\",\"payType\":\"WECHAT\"}");
        assertEquals("lib.pay.onPayComplete(false, '支付平台未安装');", awaitOutcome());

        page.scripts.clear();
        PayJSInterface other = page.attach(new PayJSInterface());
        // CASH is not a known pay type, so the parameters are rejected.
        other.startPay("{\"orderId\":\"o6\",\"payType\":\"CASH\"}");
        assertEquals("lib.pay.onPayComplete(false, '支付失败 [参数不合法]');", awaitOutcome());
    }

    @Test
    public void channelIsChosenByPlatform() {
        // The factory maps each platform to its own channel class.
        assertTrue(PayChannelFactory.createChannel(PayChannel.ALIPAY) instanceof AliPayHandler);
        assertTrue(PayChannelFactory.createChannel(PayChannel.WECHAT) instanceof WeChatPayChannel);
        assertTrue(PayChannelFactory.createChannel(PayChannel.BROWSER) instanceof BrowserPayChannel);
    }
}
