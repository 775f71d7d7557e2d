/*
 * Checks the rules the security jobs rest on, mostly without a certificate, reusing
 * SecurityJobsTest's AppServer, openPage, security and awaitScript. The rules cover PIN-entry
 * steps on CreatePinActivity, the time comparison and status mapping in CertManager, the refusal
 * of incomplete parameters before any /ca/ request, and a failure answer for unreadable
 * ciphertext. Most tests end by asserting how many /ca/ requests the server saw, which tells
 * whether a rule stopped the job before the network.
 */
package cn.meldario.lib.security;

import static cn.meldario.lib.security.SecurityJobsTest.awaitScript;
import static cn.meldario.lib.security.SecurityJobsTest.openPage;
import static cn.meldario.lib.security.SecurityJobsTest.security;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import cn.meldario.lib.security.core.SecurityResultHandlerAdapter;
import cn.meldario.lib.security.jsinterface.SecurityJSInterface;
import cn.meldario.lib.security.model.EnumAlgorithm;
import cn.meldario.lib.security.model.EnumCertType;
import cn.meldario.lib.security.model.EnumSecurityPlatform;
import cn.meldario.lib.security.model.SecurityUser;
import cn.meldario.lib.security.model.js.GetCertStatusResult;
import cn.meldario.lib.security.pin.CreatePinActivity;
import cn.meldario.lib.security.pin.PinView;
import cn.talrolor.lib.webview.core.activity.AbstractWebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The rules the security jobs rest on: PIN entry, status mapping, parameter checks (algorithm choice is
 * checked with a real certificate in SecurityJobsTest).
 */
@RunWith(RobolectricTestRunner.class)
public class SecurityRulesTest {
    private SecurityJobsTest.AppServer app;
    private AbstractWebViewActivity page;
    private SecurityJSInterface js;

    @Before
    public void setUp() throws Exception {
        app = new SecurityJobsTest.AppServer().start();
        app.caUserId = "ca-" + System.nanoTime();
        page = openPage(app.server.url("/h5/certificate/list").toString());
        js = security(page);
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    /** PIN rules: short input is ignored, a mismatch starts over without a request, back cancels. */
    @Test
    public void createPin_ignoresShortInput_refusesMismatch_andCancelsOnBack() throws Exception {
        // Built directly with eventId 0 instead of from the page, so the PIN steps are checked
        // without any page answer.
        CreatePinActivity screen = Robolectric.buildActivity(CreatePinActivity.class,
                new Intent().putExtra("eventId", 0L)).setup().get();
        PinView pinView = (PinView) screen.findViewById(R.id.lib_security_activity_create_pin_code);
        TextView prompt = (TextView) screen.findViewById(R.id.lib_security_activity_create_pin_prompt_tv);
        String setting = screen.getString(R.string.lib_security_activity_create_pin_prompt_setting);

        // Five digits are not a complete entry, so the prompt stays on setting; six digits move it
        // to confirm.
        pinView.getEditText().setText("12345");
        assertEquals(setting, prompt.getText().toString());
        pinView.getEditText().setText("123456");
        assertEquals(screen.getString(R.string.lib_security_activity_create_pin_prompt_confirm), prompt.getText().toString());
        // A confirmation that differs from the first entry resets the prompt to setting and clears
        // the input, and no /ca/ request is made.
        pinView.getEditText().setText("123457");
        assertEquals(setting, prompt.getText().toString());
        assertEquals("", pinView.getInputContent());
        ShadowLooper.idleMainLooper();
        assertEquals(0, app.count("/ca/"));

        js.showCreatePinPage();
        ShadowLooper.idleMainLooper();
        Intent intent = org.robolectric.Shadows.shadowOf(page).getNextStartedActivity();
        // Finishing the screen without entering a PIN makes the page receive the '-1' cancel
        // answer.
        Robolectric.buildActivity(CreatePinActivity.class, intent).setup().get().finish();
        assertEquals("lib.appSecurity.onCreatePinComplete('-1', '设置CA证书密码失败 [用户取消]', '');",
                awaitScript(page, "lib.appSecurity.onCreatePinComplete("));
    }

    /** Status mapping: 有效 only for a current certificate; expiry and absence map to 无效 (…). */
    @Test
    public void queryCertStatus_mapsExpiryAndAbsenceToInvalid() throws Exception {
        CertManager manager = CertManager.getInstance();
        // In these cases isTimeOrderValid is false only when both times parse and the first is
        // later; equal times, an empty first value and an unparsable second value give true.
        assertTrue(manager.isTimeOrderValid("2024-01-01 00:00:00", "2024-01-01 00:00:00"));
        assertFalse(manager.isTimeOrderValid("2024-01-01 00:00:01", "2024-01-01 00:00:00"));
        assertTrue(manager.isTimeOrderValid("", "2024-01-01 00:00:00"));
        assertTrue(manager.isTimeOrderValid("2024-01-01", "garbage"));

        // expired has nowDate after toTime; missing has a current date but a caUserId with no
        // certificate, so it is absent.
        SecurityUser expired = user("2025-06-01 00:00:00", "2025-01-01 00:00:00");
        SecurityUser missing = user("2025-01-01 00:00:00", "2026-01-01 00:00:00");
        List<GetCertStatusResult> results = queryStatus(expired, missing);
        assertEquals(2, results.size());
        for (GetCertStatusResult result : results) {
            assertTrue(result.getErrorMsg(), result.getErrorMsg().contains("无效"));
        }
        // Only one of the two must mention expiry, so the order of the results is not assumed.
        assertTrue(results.get(0).getErrorMsg().contains("证书过期") || results.get(1).getErrorMsg().contains("证书过期"));
    }

    /** Parameter checks: bad JSON never reaches the server; the page gets its refusal code. */
    @Test
    public void invalidParameters_areRefusedBeforeAnyRequest() throws Exception {
        // Each call omits fields its job needs, for example applyCert without orderId and
        // privateKeyDecryptData without ciphertext, and each gets its refusal answer.
        js.applyCert("{\"caId\":\"CA00002\"}");
        assertEquals("lib.appSecurity.onApplyCertComplete(false, '申请证书失败: [参数不合法]');",
                awaitScript(page, "lib.appSecurity.onApplyCertComplete("));
        js.createApplyCertOrder("{\"caId\":\"CA00002\",\"orderId\":\"o\"}");
        assertEquals("lib.appSecurity.onCreateApplyCertOrderComplete('2', '创建申请证书订单失败 [参数不合法]');",
                awaitScript(page, "lib.appSecurity.onCreateApplyCertOrderComplete("));
        js.signature("{\"algorithm\":0,\"caUserId\":\"u\"}");
        assertEquals("lib.appSecurity.onSignatureComplete(false, '签名失败 [参数不合法]', '');",
                awaitScript(page, "lib.appSecurity.onSignatureComplete("));
        js.privateKeyDecryptData("{\"caId\":\"CA00002\",\"caUserId\":\"u\",\"pin\":\"1\"}");
        assertEquals("lib.appSecurity.onDecryptDataComplete(false, '解密失败 [参数不合法]', '');",
                awaitScript(page, "lib.appSecurity.onDecryptDataComplete("));
        // An empty datas list is answered with an empty list rather than a refusal.
        js.queryCertStatus("{\"datas\":[]}");
        assertEquals("lib.appSecurity.onQueryCertStatusComplete('[]');",
                awaitScript(page, "lib.appSecurity.onQueryCertStatusComplete("));
        // Opening the page may contact the server, but none of these calls may reach a /ca/ path.
        assertEquals(0, app.count("/ca/"));
    }

    /** A ciphertext that is not Base64 is answered as a failure instead of leaving the caller waiting. */
    @Test
    public void asyDecrypt_answersFailureForUnreadableCiphertext() {
        final List<Boolean> results = new ArrayList<>();
        SecurityUser user = new SecurityUser(null);
        user.setCaUserId(app.caUserId);
        user.setPin("123456");
        // "a" is not Base64. Results is checked right after the call, without idling the looper,
        // so the handler must run before asyDecryptData returns.
        SecurityFactory.createSecurity(EnumSecurityPlatform.SANWEI).asyDecryptData(EnumAlgorithm.SM2, user, "a", null,
                new SecurityResultHandlerAdapter() {
                    @Override
                    public void onASYDecryptDataComplete(boolean success, String errorMsg, String plaintext, String ciphertext) {
                        results.add(success);
                    }
                });
        assertEquals(Collections.singletonList(false), results);
    }

    private SecurityUser user(String nowDate, String toTime) {
        SecurityUser user = new SecurityUser(null);
        user.setCertType(EnumCertType.SM2_ENCRYPTION);
        user.setCaUserId("ca-none-" + System.nanoTime());
        user.setNowDate(nowDate);
        user.setToTime(toTime);
        return user;
    }

    /**
     * Polls up to 300 rounds of 20 ms; if no answer arrives, results.get(0) throws and fails the
     * test.
     */
    private static List<GetCertStatusResult> queryStatus(SecurityUser... users) throws Exception {
        final List<List<GetCertStatusResult>> results = new ArrayList<>();
        List<SecurityUser> list = new ArrayList<>();
        Collections.addAll(list, users);
        CertManager.getInstance().queryCertStatus(list, new SecurityResultHandlerAdapter() {
            @Override
            public void onQueryCertStatusComplete(List<GetCertStatusResult> r) {
                results.add(r);
            }
        });
        for (int i = 0; i < 300 && results.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            TimeUnit.MILLISECONDS.sleep(20);
        }
        return results.get(0);
    }
}
