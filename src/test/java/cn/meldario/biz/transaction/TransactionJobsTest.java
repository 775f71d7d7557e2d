/*
 * End-to-end Robolectric tests that call TransactionJSInterface methods as a trading page would,
 * then check both the script the app runs back on the page and the JSON bodies it posts. Before
 * each test an SM2 certificate is downloaded for a fresh caUserId through the appSecurity bridge,
 * so signing and decryption run through CertManager against the CA endpoints of
 * SecurityJobsTest.AppServer. TradingPage ties this together: it is the MockWebServer dispatcher,
 * records each request's path, body and sign header in parallel lists, and offers waits that pump
 * the main looper until an expected script or request shows up.
 */
package cn.meldario.biz.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import cn.meldario.biz.transaction.jsinterface.TransactionJSInterface;
import cn.meldario.lib.security.CertManager;
import cn.meldario.lib.security.SecurityJobsTest;
import cn.meldario.lib.security.core.SecurityResultHandlerAdapter;
import cn.meldario.lib.security.jsinterface.SecurityJSInterface;
import cn.meldario.lib.security.model.Cert;
import cn.meldario.lib.security.model.EnumAlgorithm;
import cn.meldario.lib.security.model.EnumExistStatus;
import cn.meldario.lib.security.model.SecurityUser;
import cn.talrolor.lib.util.hash.HashUtils;
import cn.talrolor.lib.util.utils.DomainManager;
import cn.talrolor.lib.util.utils.UserSession;
import cn.talrolor.lib.webview.component.PageManager;
import cn.talrolor.lib.webview.core.activity.AbstractWebViewActivity;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/**
 * The jobs, each from a trading page's "appTransaction" object through the signing and
 * decryption flows, CertManager on the CA SDK stand-in and a local app server, down to the answer
 * the page gets.
 */
@RunWith(RobolectricTestRunner.class)
public class TransactionJobsTest {
    private TradingPage app;
    private Cert cert;

    /**
     * Order matters: start opens the page and points DomainManager at the local server, the
     * certificate must exist before cert() can find it, and cert() supplies the public keys that
     * the queued server answers quote.
     */
    @Before
    public void setUp() throws Exception {
        app = new TradingPage().start();
        app.applyCertificate();
        cert = app.cert();
    }

    @After
    public void tearDown() throws Exception {
        // Shuts the local server down so the next test's TradingPage can start its own.
        app.stop();
    }

    /** A scanned code is fetched (signed header), its digest signed and the result pushed. */
    @Test
    public void getBusinessInfo_signsScannedDigest_andPushesResult() throws Exception {
        // The digest is built with HashUtils.encode, the same encoding encryptToUser and the
        // signing calls take.
        String digest = HashUtils.encode("招标文件摘要".getBytes("UTF-8"));
        // The answer carries what signing needs: the digest and the signing public key of the
        // certificate just downloaded; pushResultInfo only has to report success.
        app.answer("/v2/scan/getBusinessInfo", "{\"code\":0,\"success\":true,\"data\":{\"pollStatus\":1,"
                + "\"qrCodeType\":3,\"fileDigest\":\"" + digest + "\",\"signPubKey\":\"" + cert.getSignPublicKey() + "\"}}");
        app.answer("/v2/scan/pushResultInfo", "{\"code\":0,\"success\":true}");

        // caUserId and pin name the downloaded certificate and unlock its signing key in
        // CertManager.
        app.js.getBusinessInfo("{\"qrCode\":\"scan-1\",\"appId\":\"app-1\",\"channelId\":\"ch-1\",\"qrCodeType\":\"3\","
                + "\"pin\":\"123456\",\"caUserId\":\"" + app.caUserId + "\",\"caId\":\"CA00002\",\"signCert\":\"sc\"}");
        // awaitScript matches a prefix but returns the whole script, so assertEquals checks every
        // callback argument.
        assertEquals("lib.appTransaction.onBusinessCallback(true, '');",
                app.awaitScript("lib.appTransaction.onBusinessCallback("));

        // The push body nests its fields under pushSignRequest; the signature's value is not
        // predictable here, so only its presence is checked.
        JSONObject push = JSON.parseObject(app.bodies.get(app.awaitRequest("/v2/scan/pushResultInfo")))
                .getJSONObject("pushSignRequest");
        assertEquals(digest, push.getString("fileDigest"));
        assertEquals("ch-1", push.getString("channelId"));
        assertTrue(push.getString("signFileDigest").length() > 0);

        // A request with only appId fails validation; the prefix ending in "false" keeps the
        // earlier success callback, still the last script until the new one runs, from matching.
        app.js.getBusinessInfo("{\"appId\":\"app-1\"}");
        assertEquals("lib.appTransaction.onBusinessCallback(false, '参数错误');",
                app.awaitScript("lib.appTransaction.onBusinessCallback(false"));
    }

    /** Bid opening: certificates, the items to decrypt, their CA users, decryption, push. */
    @Test
    public void getBusinessInfo_kaibiaoCode_decryptsBidKeys_andPushesThem() throws Exception {
        String secret = HashUtils.encode("开标密钥".getBytes("UTF-8"));
        // The secret is encrypted to the user's own certificate, so the app can decrypt it again
        // with the PIN.
        String cipher = app.encryptToUser(secret);
        // The certificate list and the decrypt info both quote the user's encryption public key,
        // linking the item to decrypt to that certificate.
        app.answer("/ca/getCerts", "{\"success\":true,\"data\":[{\"certNo\":\"n1\",\"subjectName\":\"甲公司\","
                + "\"subjectNumber\":\"91\",\"cert\":\"c1\",\"pubKey\":\"" + cert.getEncPublicKey() + "\"}]}");
        app.answer("/v2/scan/getBidDecryptInfo", "{\"success\":true,\"data\":{\"bidId\":\"bid-1\",\"subjectName\":\"甲公司\","
                + "\"subjectNumber\":\"91\",\"encryptInfoList\":[{\"certNo\":\"n1\",\"encryptedCert\":\"c1\","
                + "\"encryptedCertPublickey\":\"" + cert.getEncPublicKey() + "\",\"fileDigest\":\"" + cipher + "\"}]}}");
        app.answer("/ca/getCaUserId", "{\"success\":true,\"data\":{\"caUserId\":\"" + app.caUserId + "\",\"caId\":\"CA00002\"}}");
        app.answer("/v2/scan/pushBidDecryptInfo", "{\"success\":true}");

        // The kaibiao link sends getBusinessInfo down the bid-opening path: certificate list,
        // decrypt info, CA user lookup, decryption, push.
        app.js.getBusinessInfo("{\"qrCode\":\"https://trade.example/kaibiao?id=7\",\"appId\":\"app-1\","
                + "\"channelId\":\"ch-2\",\"pin\":\"123456\"}");
        assertEquals("lib.appTransaction.onBusinessCallback(true, '');",
                app.awaitScript("lib.appTransaction.onBusinessCallback("));

        JSONObject push = JSON.parseObject(app.bodies.get(app.awaitRequest("/v2/scan/pushBidDecryptInfo")));
        assertEquals("bid-1", push.getString("bidId"));
        // The pushed decryptFileDigest must equal the original secret, which proves the round trip
        // through the user's encryption key.
        assertEquals(secret, push.getJSONArray("decryptInfoList").getJSONObject(0).getString("decryptFileDigest"));
        // The CA user is looked up by the encryption public key taken from the certificate list.
        assertEquals(JSON.parseObject(app.bodies.get(app.awaitRequest("/ca/getCaUserId"))).getString("pubKey"),
                cert.getEncPublicKey());
    }

    /** The content to sign is fetched for the page, then signed and uploaded. */
    @Test
    public void getSignatureContent_thenSignature_uploadsCaSignature() throws Exception {
        String digest = HashUtils.encode("合同摘要".getBytes("UTF-8"));
        // needSignature true and a uuid: that uuid should end up in the signing upload.
        app.answer("/trade/getChannelUuid", "{\"code\":0,\"success\":true,\"data\":{\"uuid\":\"uuid-2\",\"needSignature\":true}}");
        // Status 1 with a digest and bsSignInfo pointing at the user's signing key and CA gives
        // the page content to sign.
        app.answer("/trade/getSignInfo", "{\"code\":0,\"success\":true,\"data\":{\"status\":1,\"signType\":1,"
                + "\"fileDigest\":\"" + digest + "\",\"bsSignInfo\":{\"caId\":\"CA00002\",\"caUserId\":\"" + app.caUserId
                + "\",\"pubKey\":\"" + cert.getSignPublicKey() + "\",\"algorithm\":1}}}");
        app.answer("/trade/uploadSignResult", "{\"code\":0,\"success\":true,\"data\":{\"status\":1}}");

        app.js.getSignatureContent("{\"companyId\":\"co-1\",\"qrCode\":\"qr-2\",\"needUploadCert\":false}");
        // The callback hands back the page's qrCode and the digest fetched for it.
        assertEquals("lib.appTransaction.onGetSignatureContentCallback(true, '', 'qr-2', '" + digest + "');",
                app.awaitScript("lib.appTransaction.onGetSignatureContentCallback("));
        // the channel is asked for under the page's company, not the signed-in user
        assertEquals("co-1", JSON.parseObject(app.bodies.get(app.awaitRequest("/trade/getChannelUuid"))).getString("companyId"));

        // The page sends back the digest it received together with the PIN; nothing else ties this
        // call to the earlier fetch but companyId and qrCode.
        app.js.signature("{\"companyId\":\"co-1\",\"qrCode\":\"qr-2\",\"pin\":\"123456\",\"signType\":1,"
                + "\"signatureContent\":\"" + digest + "\"}");
        assertEquals("lib.appTransaction.onSignatureCallback(true, '');",
                app.awaitScript("lib.appTransaction.onSignatureCallback("));
        JSONObject upload = JSON.parseObject(app.bodies.get(app.awaitRequest("/trade/uploadSignResult")));
        // Only the channel uuid from getChannelUuid is looked for in the upload; the body is
        // passed as the message so a failure shows it.
        assertTrue(upload.toJSONString(), upload.toJSONString().contains("uuid-2"));
    }

    /** The encrypted items are fetched for the page, then decrypted and uploaded. */
    @Test
    public void getDecryptContent_thenDecryptData_uploadsSecrets() throws Exception {
        String secret = HashUtils.encode("投标文件密钥".getBytes("UTF-8"));
        String cipher = app.encryptToUser(secret);
        // One decrypt item for the user's CA account, with the secret encrypted to the
        // certificate's encryption key.
        String items = "{\"code\":0,\"success\":true,\"data\":{\"status\":1,\"decryptInfos\":[{\"caUserId\":\""
                + app.caUserId + "\",\"caId\":\"CA00002\",\"algorithm\":1,\"pubKey\":\"" + cert.getEncPublicKey()
                + "\",\"encryptedSecret\":\"" + cipher + "\"}]}}";
        app.answer("/trade/getEncryptInfo", items);
        app.answer("/trade/uploadDecryptInfo", "{\"code\":0,\"success\":true}");

        app.js.getDecryptContent("{\"qrCode\":\"qr-3\",\"companyId\":\"co-1\",\"uuid\":\"uuid-3\"}");
        String content = app.awaitScript("lib.appTransaction.onGetDecryptContentCallback(");
        // The third argument is a JSON text whose content varies, so only the start of the
        // callback is checked.
        assertTrue(content, content.startsWith("lib.appTransaction.onGetDecryptContentCallback(true, '', '{"));

        // The decryption request repeats the qrCode, company and uuid of the content fetch and
        // adds the PIN.
        app.js.decryptData("{\"qrCode\":\"qr-3\",\"companyId\":\"co-1\",\"uuid\":\"uuid-3\",\"pin\":\"123456\","
                + "\"decryptContent\":\"shown\"}");
        assertEquals("lib.appTransaction.onDecryptDataCallback(true, '', 0, 0);",
                app.awaitScript("lib.appTransaction.onDecryptDataCallback("));
        String upload = app.bodies.get(app.awaitRequest("/trade/uploadDecryptInfo"));
        // The upload must carry both the decrypted secret and the uuid it belongs to.
        assertTrue(upload, upload.contains(secret) && upload.contains("uuid-3"));
    }

    /** The chain record's key is decrypted with the CA key, its body with AES. */
    @Test
    public void queryProjectByHash_decryptsChainRecord() throws Exception {
        // A 16-byte AES key, encoded; the record body is encrypted with it in ECB mode and the key
        // itself is encrypted to the user, giving a record the app must open in two steps.
        String aesKey = HashUtils.encode("0123456789abcdef".getBytes("UTF-8"));
        String body = "{\"projectName\":\"城东道路工程\",\"chainTimestamp\":\"1700000000\"}";
        byte[] encrypted = cn.meldario.lib.security.CertManager.getInstance().encDataWithAES(
                cn.meldario.lib.security.model.EnumAESModel.ECB, aesKey, HashUtils.encode(body.getBytes("UTF-8")));
        // publicInfo names AES_ECB and the user's CA account, so the app decrypts the key with the
        // certificate and then the body with AES.
        app.answer("/appchain/getBidInfoByHash", "{\"code\":0,\"success\":true,\"bidInfoEntrys\":[{\"bidInfos\":[{"
                + "\"status\":1,\"timestamp\":\"1700000001\",\"encryptedInfo\":\"" + HashUtils.encode(encrypted) + "\","
                + "\"publicInfo\":{\"platformName\":\"市交易中心\",\"encryptionType\":\"AES_ECB\",\"encryptedScret\":\""
                + app.encryptToUser(aesKey) + "\",\"enctyptCAInfo\":{\"caId\":\"CA00002\",\"caUserId\":\""
                + app.caUserId + "\",\"algorithm\":\"SM2_256\"}}}]}]}");

        app.js.queryProjectByHash("{\"hash\":\"h-1\",\"pin\":\"123456\"}");
        String answer = app.awaitScript("lib.appTransaction.onQueryProjectByHashCallback(");
        // The callback carries JSON inside a quoted string, so the success field appears with
        // escaped quotes.
        assertTrue(answer, answer.contains("城东道路工程") && answer.contains("市交易中心")
                && answer.contains("\\\"success\\\":true"));
        // The hash from the page must reach the server in the lookup body.
        assertTrue(app.bodies.get(app.awaitRequest("/appchain/getBidInfoByHash")).contains("h-1"));
    }

    /**
     * A trading page opened in the app's WebView container, its "appTransaction" and "appSecurity"
     * objects, and a local app server: the CA endpoints the certificate download needs, and the
     * trading endpoints answered from queues set by each test (the last answer of a queue repeats).
     */
    static class TradingPage extends Dispatcher {
        /**
         * Must equal ca.userPin, which start sets from it, or the certificate download and every
         * key operation would fail.
         */
        static final String PIN = "123456";
        final MockWebServer server = new MockWebServer();
        /**
         * Parallel lists with one entry per request in arrival order, so an index from
         * awaitRequest selects the same request's body and sign header; synchronized because
         * MockWebServer dispatches on its own threads.
         */
        final List<String> paths = Collections.synchronizedList(new ArrayList<String>());
        final List<String> bodies = Collections.synchronizedList(new ArrayList<String>());
        final List<String> signs = Collections.synchronizedList(new ArrayList<String>());
        /**
         * Path prefix to queued answers, guarded by this object's lock, which both answer and
         * dispatch take.
         */
        private final Map<String, Deque<String>> answers = new HashMap<>();
        /**
         * nanoTime makes the id differ between instances, so each TradingPage downloads its own
         * certificate.
         */
        final String caUserId = "ca-" + System.nanoTime();
        private final SecurityJobsTest.AppServer ca = new SecurityJobsTest.AppServer();
        AbstractWebViewActivity page;
        TransactionJSInterface js;

        /**
         * The CA server is set up before the server starts, the server before its port is read,
         * and the session and domain before the page opens so the bridges call this server as this
         * user.
         */
        TradingPage start() throws Exception {
            ca.caUserId = caUserId;
            ca.userPin = PIN;
            server.setDispatcher(this);
            server.start();
            DomainManager.setApiDomain("http://127.0.0.1:" + server.getPort());
            UserSession.setAuthToken("token-1");
            UserSession.setUserId("user-1");
            UserSession.setUserInfo("{\"idCard\":\"110101199003070011\",\"realName\":\"张三\"}");
            page = openPage(server.url("/h5/trade/index").toString());
            // The bridge object is taken from the WebView by the name the page uses, so tests call
            // exactly what the page would.
            js = (TransactionJSInterface) web().getJavascriptInterface("appTransaction");
            return this;
        }

        void stop() throws Exception {
            server.shutdown();
        }

        /** Queues answers for a path (matched by prefix); the last one keeps being given. */
        synchronized void answer(String path, String... bodies) {
            Deque<String> queue = new ArrayDeque<>();
            Collections.addAll(queue, bodies);
            answers.put(path, queue);
        }

        @Override
        public MockResponse dispatch(RecordedRequest request) {
            String path = request.getPath();
            // The body can be read only once, so it is kept before anything else uses the request.
            String body = request.getBody().readUtf8();
            paths.add(path);
            bodies.add(body);
            signs.add(request.getHeader("sign"));
            // CA paths are answered first; the trading queues only see what the CA server leaves.
            MockResponse caAnswer = ca.caAnswer(path, body);
            if (caAnswer != null) {
                return caAnswer;
            }
            synchronized (this) {
                // When two registered prefixes both match a path, HashMap's iteration order
                // decides which one answers.
                for (Map.Entry<String, Deque<String>> entry : answers.entrySet()) {
                    if (path.startsWith(entry.getKey())) {
                        Deque<String> queue = entry.getValue();
                        // Poll while more than one answer remains, then peek so the last one
                        // repeats: with [A, B] the calls get A, B, B, B.
                        return json(queue.size() > 1 ? queue.poll() : queue.peek());
                    }
                }
            }
            // Paths nobody registered get a plain success.
            return json("{\"code\":0,\"success\":true,\"message\":\"ok\"}");
        }

        private static MockResponse json(String body) {
            return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
        }

        /** Downloads an SM2 certificate for caUserId through the certificate page's own calls. */
        void applyCertificate() throws Exception {
            // The certificate is ordered and then applied for through the appSecurity bridge of
            // the same page.
            SecurityJSInterface security = (SecurityJSInterface) web().getJavascriptInterface("appSecurity");
            security.createApplyCertOrder("{\"isUnit\":false,\"caId\":\"CA00002\",\"orderId\":\"order-1\","
                    + "\"invoiceTitle\":{\"email\":\"a@example.com\"}}");
            // applyCert needs the order to exist, so the order callback is awaited first.
            awaitScript("lib.appSecurity.onCreateApplyCertOrderComplete(");
            security.applyCert("{\"caId\":\"CA00002\",\"orderId\":\"order-1\"}");
            assertEquals("lib.appSecurity.onApplyCertComplete(true, '');",
                    awaitScript("lib.appSecurity.onApplyCertComplete("));
        }

        /** What another party encrypts to the user's certificate: base64 in, base64 ciphertext out. */
        String encryptToUser(String base64) throws Exception {
            final List<String> out = Collections.synchronizedList(new ArrayList<String>());
            SecurityUser user = new SecurityUser(null);
            user.setCaUserId(caUserId);
            user.setPin(PIN);
            // The result arrives through a callback, not as a return value, so it is collected
            // into out.
            CertManager.getInstance().encData(EnumAlgorithm.SM2, user, base64, new SecurityResultHandlerAdapter() {
                @Override
                public void onEncDataComplete(boolean success, String errorMsg, String ciphertext) {
                    out.add(ciphertext);
                }
            });
            // Up to 6000 rounds of 10 ms, about a minute, idling the main looper so callbacks
            // posted there can run.
            for (int i = 0; i < 6000 && out.isEmpty(); i++) {
                ShadowLooper.idleMainLooper();
                TimeUnit.MILLISECONDS.sleep(10);
            }
            // Exactly one non-null ciphertext must have arrived, otherwise the test fails here.
            assertTrue(out.size() == 1 && out.get(0) != null);
            return out.get(0);
        }

        /** The user's downloaded certificate, for the public keys the server knows it by. */
        Cert cert() throws Exception {
            final List<Cert> out = Collections.synchronizedList(new ArrayList<Cert>());
            SecurityUser user = new SecurityUser(null);
            user.setCaUserId(caUserId);
            CertManager.getInstance().queryCerts(new EnumAlgorithm[]{EnumAlgorithm.SM2}, user,
                    new SecurityResultHandlerAdapter() {
                        @Override
                        public void onQueryCertsComplete(EnumExistStatus status, String errorMsg, List<Cert> certs) {
                            assertEquals(errorMsg, EnumExistStatus.EXIST, status);
                            // Takes the first SM2 certificate; the EXIST assertion runs before it,
                            // so a missing certificate fails with CertManager's message.
                            out.add(certs.get(0));
                        }
                    });
            for (int i = 0; i < 6000 && out.isEmpty(); i++) {
                ShadowLooper.idleMainLooper();
                TimeUnit.MILLISECONDS.sleep(10);
            }
            // If no answer came within the wait, get(0) throws and fails the setup.
            return out.get(0);
        }

        /** Runs the main looper until the page is asked to run a script starting with prefix. */
        String awaitScript(String prefix) throws Exception {
            // Up to 3000 rounds of 20 ms. Only the last evaluated script is examined, so a
            // matching script that a later one replaced is missed.
            for (int i = 0; i < 3000; i++) {
                ShadowLooper.idleMainLooper();
                String script = web().getLastEvaluatedJavascript();
                if (script != null && script.startsWith(prefix)) {
                    return script;
                }
                TimeUnit.MILLISECONDS.sleep(20);
            }
            // On timeout the last script is returned anyway, so the caller's assertEquals shows
            // what actually ran.
            return web().getLastEvaluatedJavascript();
        }

        /** Runs the main looper until the server has seen a request to path, and returns its index. */
        int awaitRequest(String path) throws Exception {
            for (int i = 0; i < 3000; i++) {
                ShadowLooper.idleMainLooper();
                // Iterating a synchronized list needs its lock held by hand.
                synchronized (paths) {
                    // Returns the earliest matching request, so with repeated requests the index
                    // points at the first one.
                    for (int k = 0; k < paths.size(); k++) {
                        if (paths.get(k).startsWith(path)) {
                            return k;
                        }
                    }
                }
                TimeUnit.MILLISECONDS.sleep(20);
            }
            // After about a minute without such a request, -1 is returned and the caller's list
            // access throws.
            return -1;
        }

        /** Moves the main looper's clock on a second at a time until path was requested count times. */
        void awaitCount(String path, int count) throws Exception {
            // Advancing the looper clock one second per round fires delayed retries, so polling
            // flows make progress; at most 1200 rounds.
            for (int i = 0; i < 1200 && count(path) < count; i++) {
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                TimeUnit.MILLISECONDS.sleep(50);
            }
            // The count must match exactly, so extra requests fail too.
            assertEquals(count, count(path));
        }

        int count(String path) {
            int n = 0;
            synchronized (paths) {
                for (String p : paths) {
                    if (p.startsWith(path)) {
                        n++;
                    }
                }
            }
            return n;
        }

        ShadowWebView web() {
            // The WebView is found in the page's view tree, not taken from a field.
            return shadowOf(findWebView(page.getWindow().getDecorView()));
        }

        /** Opens a page from a native screen through PageManager, as the app does. */
        private static AbstractWebViewActivity openPage(String url) {
            // A host activity to open from; PageManager starts an intent, which Robolectric
            // records instead of launching.
            FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            PageManager.getInstance().openPage(host, url);
            Intent intent = shadowOf(host).getNextStartedActivity();
            try {
                @SuppressWarnings("unchecked")
                Class<? extends AbstractWebViewActivity> type =
                        (Class<? extends AbstractWebViewActivity>) Class.forName(intent.getComponent().getClassName());
                // The page activity is built from the recorded intent's class, so it is whatever
                // class PageManager chose.
                AbstractWebViewActivity page = Robolectric.buildActivity(type, intent).setup().get();
                // Lets the page's load steps posted to the main looper run before tests use the
                // bridges.
                ShadowLooper.idleMainLooper();
                return page;
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }

        /**
         * Depth-first search; the first WebView found wins, null if none.
         */
        private static WebView findWebView(View view) {
            if (view instanceof WebView) {
                return (WebView) view;
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                    if (found != null) {
                        return found;
                    }
                }
            }
            return null;
        }
    }
}
