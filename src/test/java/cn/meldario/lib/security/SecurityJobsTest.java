/*
 * Drives the security library end to end under Robolectric. Each test calls a method of the page's
 * "appSecurity" JavaScript interface, or CertManager directly, and then waits for one of three
 * things: the answer script the page is told to evaluate, a handler callback, or a request seen by
 * the server. AppServer is a MockWebServer dispatcher. It records every request's path and body in
 * arrival order and answers the CA token, PIN and order-notification endpoints. Work finishes on
 * other threads and on the main looper, so the helpers poll: each round idles the main looper and
 * sleeps 20 ms. Certificate tests first run applyCertificate, which creates the order before
 * downloading the certificate.
 */
package cn.meldario.lib.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import cn.meldario.lib.security.core.SecurityResultHandlerAdapter;
import cn.meldario.lib.security.jsinterface.SecurityJSInterface;
import cn.meldario.lib.security.model.EnumAlgorithm;
import cn.meldario.lib.security.model.EnumCertType;
import cn.meldario.lib.security.model.SecurityUser;
import cn.meldario.lib.security.model.js.GetCertStatusResult;
import cn.meldario.lib.security.pin.CreatePinActivity;
import cn.meldario.lib.security.pin.PinView;
import cn.talrolor.lib.util.hash.HashUtils;
import cn.talrolor.lib.util.utils.DomainManager;
import cn.talrolor.lib.util.utils.UserSession;
import cn.talrolor.lib.webview.component.PageManager;
import cn.talrolor.lib.webview.core.activity.AbstractWebViewActivity;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.bouncycastle.asn1.x509.Certificate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/**
 * The jobs, each from a page's "appSecurity" interface through CertManager, the CA SDK
 * stand-in and a local app server, down to the answer the page gets.
 */
@RunWith(RobolectricTestRunner.class)
public class SecurityJobsTest {
    private AppServer app;
    private AbstractWebViewActivity page;
    private SecurityJSInterface js;

    @Before
    public void setUp() throws Exception {
        app = new AppServer().start();
        // A fresh caUserId per test keeps the certificate identities one test creates apart from
        // those of every other test in the same run; getCaToken hands this value to the app.
        app.caUserId = "ca-" + System.nanoTime();
        // The page is opened through PageManager so its WebView has the "appSecurity" interface
        // registered, which is what js is read from.
        page = openPage(app.server.url("/h5/certificate/list").toString());
        js = security(page);
        assertNotNull(js);
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    /** The PIN is entered twice on CreatePinActivity, sent to the server, and the page gets it. */
    @Test
    public void createPin_sendsPinToServer_andAnswersPage() throws Exception {
        // The interface starts CreatePinActivity from the page; the started intent is taken from
        // the page's shadow and used to build that screen, so the screen answers this page.
        js.showCreatePinPage();
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(page).getNextStartedActivity();
        CreatePinActivity screen = Robolectric.buildActivity(CreatePinActivity.class, intent).setup().get();
        PinView pinView = (PinView) screen.findViewById(R.id.lib_security_activity_create_pin_code);

        // Entered twice because the first six digits only set the PIN and the second matching six
        // confirm it; only then is /ca/setUserCAPin requested.
        pinView.getEditText().setText("246810");
        pinView.getEditText().setText("246810");
        app.awaitRequests("/ca/setUserCAPin", 1);
        assertTrue(app.bodyOf("/ca/setUserCAPin", 0).contains("\"userPin\":\"246810\""));

        // After the PIN is saved a dialog is shown; cancelling it is what lets the page receive
        // its answer and the screen finish.
        Dialog askFingerprint = awaitDialog();
        askFingerprint.findViewById(R.id.cancel_bt).performClick();
        assertEquals("lib.appSecurity.onCreatePinComplete('0', '', '246810');",
                awaitScript(page, "lib.appSecurity.onCreatePinComplete("));
        assertTrue(screen.isFinishing());
    }

    /** A wrong PIN is refused, the right one answers the page and closes the dialog. */
    @Test
    public void inputPin_refusesWrongPin_andAnswersRightPin() throws Exception {
        js.showInputPinDialog();
        ShadowLooper.idleMainLooper();
        DialogFragment fragment = (DialogFragment) page.getSupportFragmentManager()
                .findFragmentByTag("InputPinDialogFragment");
        PinView pinView = (PinView) fragment.getDialog().findViewById(R.id.lib_security_dialog_input_pin_code);

        // A wrong PIN: the app fetches the stored PIN ("123456" from AppServer.userPin) and
        // compares, so the dialog must still be showing afterwards.
        pinView.getEditText().setText("654321");
        app.awaitRequests("/ca/getUserCAPin?userId=user-1", 1);
        ShadowLooper.idleMainLooper();
        assertTrue(fragment.getDialog().isShowing());

        // Clearing the field first makes the next six digits a fresh entry; the second fetch is
        // checked by the count of 2 below.
        pinView.getEditText().setText("");
        pinView.getEditText().setText("123456");
        assertEquals("lib.appSecurity.onPinInputComplete('0', '', '123456');",
                awaitScript(page, "lib.appSecurity.onPinInputComplete("));
        assertEquals(2, app.count("/ca/getUserCAPin?userId=user-1"));
    }

    /** Order, download and status of a certificate, each answered on the page. */
    @Test
    public void orderApplyAndQueryStatus_answerPage() throws Exception {
        applyCertificate();

        js.queryCertStatus("{\"datas\":[{\"certType\":\"SM2_ENCRYPTION\",\"caUserId\":\"" + app.caUserId + "\"}]}");
        String status = awaitScript(page, "lib.appSecurity.onQueryCertStatusComplete(");
        // The status list is JSON inside a quoted script argument, so its quotes arrive escaped;
        // in Java source "status\\\":1" is the text status\":1.
        assertTrue(status, status.contains("有效") && status.contains("status\\\":1"));
    }

    /** Renew, change, recover and extend reach the server and answer the page. */
    @Test
    public void renewModifyRecoverAndExtend_answerPage() throws Exception {
        applyCertificate();
        String envsn = app.envsn;
        // One order JSON serves renew, change and recover; it carries the envsn that AppServer
        // captured from the apply order's notification.
        String order = "{\"isUnit\":false,\"caId\":\"CA00002\",\"orderId\":\"order-2\",\"envsn\":\"" + envsn
                + "\",\"certId\":\"cert-1\",\"endTime\":\"2030-01-01\",\"oldCaUserId\":\"" + app.caUserId
                + "\",\"invoiceTitle\":{\"email\":\"a@example.com\"}}";

        js.createUpdateCertDateOrder(order);
        assertEquals("lib.appSecurity.onCreateUpdateCertDateOrderComplete('0', '');",
                awaitScript(page, "lib.appSecurity.onCreateUpdateCertDateOrderComplete("));
        js.modifyCert(order);
        assertEquals("lib.appSecurity.onCreateModifyCertOrderComplete('0', '');",
                awaitScript(page, "lib.appSecurity.onCreateModifyCertOrderComplete("));
        js.recoverCert(order);
        assertEquals("lib.appSecurity.onCreateRecoverCertOrderComplete('0', '');",
                awaitScript(page, "lib.appSecurity.onCreateRecoverCertOrderComplete("));

        js.updateCertDate("{\"caId\":\"CA00002\",\"orderId\":\"order-3\",\"envsn\":\"" + app.envsn
                + "\",\"envSnCode\":\"" + app.envSnCode + "\"}");
        assertEquals("lib.appSecurity.onUpdateCertDateComplete(true, '');",
                awaitScript(page, "lib.appSecurity.onUpdateCertDateComplete("));
        assertEquals(1, app.count("/ca/notifyUpdateCaDate"));

        // the certificates the app reported: applied, renewed, changed, recovered; then extended
        Certificate applied = signCert(app.bodyOf("/ca/notifyCreateCa", 0));
        assertEquals(applied.getSubject(), signCert(app.bodyOf("/ca/notifyCreateCa", 1)).getSubject());
        assertEquals(applied.getSubject(), signCert(app.bodyOf("/ca/notifyCreateCa", 3)).getSubject());
        Certificate extended = signCert(app.bodyOf("/ca/notifyUpdateCaDate", 0));
        // The extension must report a new certificate: a different serial number and a later end
        // date than the one first applied for.
        assertNotEquals(applied.getSerialNumber(), extended.getSerialNumber());
        assertTrue(extended.getEndDate().getDate().after(applied.getEndDate().getDate()));
    }

    /** The signing certificate in a notification the app sent its server. */
    private static Certificate signCert(String notification) {
        // Reads certInfos[0].signCert, Base64-decodes it and parses the bytes as an X.509
        // certificate structure.
        String cert = JSON.parseObject(notification).getJSONArray("certInfos").getJSONObject(0).getString("signCert");
        return Certificate.getInstance(Base64.decode(cert, Base64.DEFAULT));
    }

    /** Sign and verify, encrypt, decrypt and batch-decrypt with the downloaded certificate. */
    @Test
    public void signVerifyEncryptAndDecrypt_useTheCertificate() throws Exception {
        applyCertificate();
        String plaintext = Base64.encodeToString("招标文件摘要".getBytes("UTF-8"), Base64.NO_WRAP);

        js.signature("{\"algorithm\":0,\"caUserId\":\"" + app.caUserId + "\",\"pin\":\"123456\",\"plaintext\":\""
                + plaintext + "\",\"pretreatmentPlaintext\":true}");
        String signed = awaitScript(page, "lib.appSecurity.onSignatureComplete(");
        assertTrue(signed, signed.startsWith("lib.appSecurity.onSignatureComplete(true, '', '"));
        // Cuts the text between the last ", '" and the final "');": for "...(true, '', 'ABC');"
        // this yields ABC.
        String signature = signed.substring(signed.lastIndexOf(", '") + 3, signed.lastIndexOf("');"));
        // Algorithm choice: 1 means RSA_2048, for which this SM2 user holds no certificate.
        js.signature("{\"algorithm\":1,\"caUserId\":\"" + app.caUserId
                + "\",\"pin\":\"123456\",\"plaintext\":\"" + plaintext + "\",\"pretreatmentPlaintext\":true}");
        // The prefix includes "false" because the last evaluated script is still the successful
        // answer from the first call; a bare prefix would match it at once.
        assertTrue(awaitScript(page, "lib.appSecurity.onSignatureComplete(false").startsWith(
                "lib.appSecurity.onSignatureComplete(false"));

        final List<Object> results = Collections.synchronizedList(new ArrayList<Object>());
        SecurityUser user = new SecurityUser(null);
        user.setCaUserId(app.caUserId);
        // Verified through CertManager instead of the page, so the Boolean lands in results;
        // results is shared with the batch-decrypt step below, which expects index 1.
        CertManager.getInstance().verifySignature(EnumAlgorithm.SM2, user, plaintext, signature, true,
                new SecurityResultHandlerAdapter() {
                    @Override
                    public void onVerifySignatureComplete(boolean success, String errorMsg) {
                        results.add(success);
                    }
                });
        await(results, 1);
        assertEquals(true, results.get(0));

        // The ciphertext from encData is read back from the clipboard, so the loop waits up to 200
        // rounds for a primary clip to appear.
        js.encData("{\"pin\":\"123456\",\"caUserId\":\"" + app.caUserId + "\",\"text\":\"" + plaintext + "\"}");
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        for (int i = 0; i < 200 && !clipboard.hasPrimaryClip(); i++) {
            ShadowLooper.idleMainLooper();
            TimeUnit.MILLISECONDS.sleep(20);
        }
        String ciphertext = clipboard.getPrimaryClip().getItemAt(0).getText().toString();

        js.privateKeyDecryptData("{\"caId\":\"CA00002\",\"caUserId\":\"" + app.caUserId
                + "\",\"pin\":\"123456\",\"certAlgorithm\":\"SM2\",\"ciphertext\":\"" + ciphertext + "\"}");
        // Decryption must give back the same Base64 plaintext that was encrypted.
        assertEquals("lib.appSecurity.onDecryptDataComplete(true, '', '" + plaintext + "');",
                awaitScript(page, "lib.appSecurity.onDecryptDataComplete("));

        user.setPin("123456");
        // The same ciphertext is passed twice; two entries are expected, and the first must
        // decrypt to the original plaintext.
        CertManager.getInstance().batchDecrypt("CA00002", EnumAlgorithm.SM2, user,
                java.util.Arrays.asList(ciphertext, ciphertext), new SecurityResultHandlerAdapter() {
                    @Override
                    public void onBatchDecryptDatasComplete(boolean success, String errorMsg,
                                                            List<cn.meldario.lib.security.model.DecryptResult> list) {
                        results.add(list);
                    }
                });
        await(results, 2);
        @SuppressWarnings("unchecked")
        List<cn.meldario.lib.security.model.DecryptResult> decrypted =
                (List<cn.meldario.lib.security.model.DecryptResult>) results.get(1);
        assertEquals(2, decrypted.size());
        assertEquals(plaintext, decrypted.get(0).getClearText());
    }

    /** An AES-CBC digital envelope: the AES key SM2-encrypted to the certificate, the data under it. */
    @Test
    public void decryptDigitalEnvelopeAesCbc_answersPlaintext() throws Exception {
        applyCertificate();
        // Sixteen ASCII bytes, so an AES-128 key; the data is encrypted locally with it before the
        // app's envelope decryption is tested.
        byte[] aesKey = "0123456789abcdef".getBytes("UTF-8");
        byte[] plain = "投标报价".getBytes("UTF-8");
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(new byte[16]));
        String ciphertext = Base64.encodeToString(aes.doFinal(plain), Base64.NO_WRAP);

        final List<String> envelope = Collections.synchronizedList(new ArrayList<String>());
        SecurityUser user = new SecurityUser(null);
        user.setCaUserId(app.caUserId);
        // The AES key, Base64-encoded, is SM2-encrypted to the user's certificate through
        // CertManager; that ciphertext is the digital envelope passed to the page call.
        CertManager.getInstance().encData(EnumAlgorithm.SM2, user, Base64.encodeToString(aesKey, Base64.NO_WRAP),
                new SecurityResultHandlerAdapter() {
                    @Override
                    public void onEncDataComplete(boolean success, String errorMsg, String ciphertext) {
                        envelope.add(ciphertext);
                    }
                });
        await(envelope, 1);

        js.decryptDigitalEnvelopeAndData("{\"caId\":\"CA00002\",\"caUserId\":\"" + app.caUserId
                + "\",\"pin\":\"123456\",\"certAlgorithm\":\"SM2\",\"symmetricEncryptAlgorithm\":\"AES_CBC\","
                + "\"digitalEnvelope\":\"" + envelope.get(0) + "\",\"ciphertext\":\"" + ciphertext + "\"}");
        String answer = awaitScript(page, "lib.appSecurity.onDecryptDigitalEnvelopeAndDataComplete(");
        // The answer's last argument is the plaintext as a hex string, not Base64, so it is
        // compared with HashUtils.toHexString of the original bytes.
        assertTrue(answer, answer.startsWith("lib.appSecurity.onDecryptDigitalEnvelopeAndDataComplete(true, ")
                && answer.endsWith(", '" + HashUtils.toHexString(plain) + "');"));
    }

    /** HomeActivity's restore check: a certificate missing on this device reads as status 3. */
    @Test
    public void restoreCheck_reportsMissingCertificateAsRestorable() throws Exception {
        final List<List<GetCertStatusResult>> results = new ArrayList<>();
        SecurityUser user = new SecurityUser(null);
        user.setCertType(EnumCertType.SM2_ENCRYPTION);
        // This caUserId never had a certificate applied for on this device, and status 3 is
        // expected for it.
        user.setCaUserId("ca-other-device-" + System.nanoTime());
        CertManager.getInstance().queryCertStatus(Collections.singletonList(user), new SecurityResultHandlerAdapter() {
            @Override
            public void onQueryCertStatusComplete(List<GetCertStatusResult> list) {
                results.add(list);
            }
        });
        await(results, 1);
        assertEquals(3, results.get(0).get(0).getStatus());
    }

    /** Creates the application order and downloads the certificate, as the certificate pages do. */
    private void applyCertificate() throws Exception {
        // The order must come first: its /ca/notifyCreateOrder request is where AppServer captures
        // envsn and envSnCode, which the later getCaToken answer returns for the download.
        js.createApplyCertOrder("{\"isUnit\":false,\"caId\":\"CA00002\",\"orderId\":\"order-1\","
                + "\"invoiceTitle\":{\"email\":\"a@example.com\"}}");
        assertEquals("lib.appSecurity.onCreateApplyCertOrderComplete('0', '');",
                awaitScript(page, "lib.appSecurity.onCreateApplyCertOrderComplete("));
        assertTrue(app.envsn.length() > 0);

        js.applyCert("{\"caId\":\"CA00002\",\"orderId\":\"order-1\"}");
        assertEquals("lib.appSecurity.onApplyCertComplete(true, '');",
                awaitScript(page, "lib.appSecurity.onApplyCertComplete("));
        // Downloading the certificate must also have notified the server of the created
        // certificate.
        assertTrue(app.count("/ca/notifyCreateCa") > 0);
    }

    private static Dialog awaitDialog() throws Exception {
        // Polls up to 200 rounds of 20 ms, about 4 s, and returns the latest dialog, which is null
        // if none was shown.
        for (int i = 0; i < 200 && ShadowDialog.getLatestDialog() == null; i++) {
            ShadowLooper.idleMainLooper();
            TimeUnit.MILLISECONDS.sleep(20);
        }
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Up to 300 rounds, about 6 s, then fails with "no answer" if fewer than count results have
     * arrived.
     */
    private static void await(List<?> results, int count) throws Exception {
        for (int i = 0; i < 300 && results.size() < count; i++) {
            ShadowLooper.idleMainLooper();
            TimeUnit.MILLISECONDS.sleep(20);
        }
        assertTrue("no answer", results.size() >= count);
    }

    // ---- shared steps (also used by SecurityRulesTest) ----


    /** The app server: CA token, notifications and PIN endpoints, recording every request. */
    public static final class AppServer extends Dispatcher {
        /**
         * paths and bodies grow together in dispatch, so index i in one matches index i in the
         * other; bodyOf relies on this.
         */
        final MockWebServer server = new MockWebServer();
        final List<String> paths = Collections.synchronizedList(new ArrayList<String>());
        final List<String> bodies = Collections.synchronizedList(new ArrayList<String>());
        /**
         * userPin is both the PIN in the CA token and the stored PIN answered by /ca/getUserCAPin.
         */
        public volatile String userPin = "123456";
        /**
         * envsn and envSnCode start empty and are filled by the first order notification;
         * applyCertificate asserts envsn is non-empty.
         */
        volatile String envsn = "";
        volatile String envSnCode = "";
        public volatile String caUserId = "ca-user-1";

        AppServer start() throws Exception {
            server.setDispatcher(this);
            server.start();
            // Points the app's API domain at this server and sets the session (token, user id,
            // user info) the app's requests carry.
            DomainManager.setApiDomain(server.url("/").toString());
            UserSession.setAuthToken("token-1");
            UserSession.setUserId("user-1");
            UserSession.setUserInfo("{\"idCard\":\"110101199003070011\",\"realName\":\"张三\"}");
            return this;
        }

        @Override
        public MockResponse dispatch(RecordedRequest request) {
            String path = request.getPath();
            // The body is read before it is recorded, so bodyOf can return it after the request
            // has been answered.
            String body = request.getBody().readUtf8();
            paths.add(path);
            bodies.add(body);
            MockResponse answer = caAnswer(path, body);
            // Any path without a CA answer gets a generic success JSON, so notifications and page
            // requests all succeed.
            return answer != null ? answer : json("{\"code\":0,\"success\":true,\"message\":\"ok\"}");
        }

        /** The CA endpoints' answers (also given by the trading page's server), or null for other paths. */
        public MockResponse caAnswer(String path, String body) {
            // Only records values here; it returns no answer, so the notification falls through to
            // the generic success reply.
            if (path.startsWith("/ca/notifyCreateOrder")) {
                JSONObject order = JSON.parseObject(body);
                envsn = order.getString("envsn");
                envSnCode = order.getString("envSnCode");
            }
            if (path.startsWith("/ca/getCaToken")) {
                JSONObject token = new JSONObject();
                token.put("pin", userPin);
                token.put("caUserId", caUserId);
                token.put("userId", "user-1");
                token.put("userName", "张三");
                token.put("tradeNo", "trade-1");
                token.put("tradeId", "trade-1");
                token.put("token", "ca-token-1");
                token.put("email", "a@example.com");
                token.put("dn", "CN=张三");
                token.put("payStatus", true);
                token.put("envsn", envsn);
                token.put("envSnCode", envSnCode);
                JSONObject result = new JSONObject();
                result.put("code", 0);
                result.put("success", true);
                result.put("data", token);
                // userCAList is a JSON array held as a string, listing this user's caUserId with
                // toTime in epoch milliseconds.
                result.put("userCAList", "[{\"caUserId\":\"" + caUserId + "\",\"toTime\":1700000000000}]");
                return json(result.toJSONString());
            }
            if (path.startsWith("/ca/getUserCAPin")) {
                return json("{\"code\":0,\"success\":true,\"data\":\"" + userPin + "\"}");
            }
            return null;
        }

        static MockResponse json(String body) {
            return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
        }

        /** Runs the main looper until the server has seen count requests to paths starting with prefix. */
        void awaitRequests(String prefix, int count) throws Exception {
            // Returns without failing after about 200 rounds (about 4 s); the caller's next
            // assertion is what reports a missing request.
            for (int i = 0; i < 200 && count(prefix) < count; i++) {
                ShadowLooper.idleMainLooper();
                TimeUnit.MILLISECONDS.sleep(20);
            }
        }

        /** Requests to paths starting with prefix (the page itself also calls the server). */
        int count(String prefix) {
            int n = 0;
            // Synchronized on paths because dispatch appends from the server's thread while the
            // test thread iterates.
            synchronized (paths) {
                for (String path : paths) {
                    if (path.startsWith(prefix)) {
                        n++;
                    }
                }
            }
            return n;
        }

        /** Body of the index-th request to a path starting with prefix, or null. */
        String bodyOf(String prefix, int index) {
            synchronized (paths) {
                for (int i = 0; i < paths.size(); i++) {
                    // index counts down over matching paths only: with index 1, the first match
                    // sees 1 and moves on, and the second sees 0 and returns its body.
                    if (paths.get(i).startsWith(prefix) && index-- == 0) {
                        return bodies.get(i);
                    }
                }
            }
            return null;
        }

        void stop() throws Exception {
            server.shutdown();
        }
    }

    /** Opens a page from a native screen through PageManager, as the app does. */
    static AbstractWebViewActivity openPage(String url) {
        // A bare FragmentActivity stands as the native screen; PageManager starts the page from
        // it, and the started intent names the page class.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PageManager.getInstance().openPage(host, url);
        Intent intent = shadowOf(host).getNextStartedActivity();
        try {
            @SuppressWarnings("unchecked")
            Class<? extends AbstractWebViewActivity> type =
                    (Class<? extends AbstractWebViewActivity>) Class.forName(intent.getComponent().getClassName());
            AbstractWebViewActivity page = Robolectric.buildActivity(type, intent).setup().get();
            ShadowLooper.idleMainLooper();
            return page;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static ShadowWebView web(Activity page) {
        return shadowOf(findWebView(page.getWindow().getDecorView()));
    }

    static SecurityJSInterface security(Activity page) {
        // Returns whatever object the page registered under the name "appSecurity".
        return (SecurityJSInterface) web(page).getJavascriptInterface("appSecurity");
    }

    /** Runs the main looper until the page has been asked to run a script starting with prefix. */
    static String awaitScript(Activity page, String prefix) throws Exception {
        // Up to 300 rounds; on timeout it returns the last script, even a non-matching one, so an
        // assertEquals shows what the page actually got.
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper();
            String js = web(page).getLastEvaluatedJavascript();
            if (js != null && js.startsWith(prefix)) {
                return js;
            }
            TimeUnit.MILLISECONDS.sleep(20);
        }
        return web(page).getLastEvaluatedJavascript();
    }

    /**
     * Depth-first search from the decor view; the first WebView met is returned, and null if the
     * tree has none.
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
