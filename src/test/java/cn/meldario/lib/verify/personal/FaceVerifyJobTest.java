/*
 * Runs personal face verification through FaceSureActivity under Robolectric, with a MockWebServer
 * whose dispatcher answers each endpoint the flow calls. Each test sets the intent fields and the
 * verify type, clicks the confirm button, then polls until an expected request, callback result,
 * toast or dialog shows up before it asserts. The dispatcher runs on the server's thread and
 * records each request's body and full path, keyed by the path without its query. It shares the
 * flags `underLimit` and `submissionRefused` with the tests. ZIMFacade is reset before and after
 * each test, so an answer one test sets does not carry into the next.
 */
package cn.meldario.lib.verify.personal;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.aliyunface.api.ZIMFacade;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import cn.meldario.lib.ToastText;
import cn.meldario.lib.verify.personal.callback.PersonalVerifyCallback;
import cn.meldario.lib.verify.personal.upload.FaceSureActivity;
import cn.talrolor.lib.network.client.NetworkManager;
import cn.talrolor.lib.network.request.base.HttpRequest;
import cn.talrolor.lib.util.utils.DomainManager;
import cn.talrolor.lib.util.utils.UserSession;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Personal face verification on FaceSureActivity against a local server; the face
 * service stand-in answers "not verified" unless the test sets the answer.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceVerifyJobTest {

    /**
     * Passes the activity's ID card check in every test that uses it; the bad-input test swaps its
     * last character to get a rejected number.
     */
    private static final String ID_CARD = "11010519491231002X";

    private MockWebServer server;
    /**
     * The server thread writes these maps and the test thread reads them, so they must be
     * concurrent. A later request to the same path replaces the earlier entry.
     */
    private final Map<String, String> bodies = new ConcurrentHashMap<>();
    private final Map<String, String> paths = new ConcurrentHashMap<>();
    /**
     * Volatile because the dispatcher reads it on the server thread. Its value becomes the
     * `success` field of the fail-count answer, so setting it to false simulates the daily limit.
     */
    private volatile boolean underLimit = true;
    /**
     * When true, only the certification submission is answered with success false; every other
     * endpoint is unaffected.
     */
    private volatile boolean submissionRefused = false;
    /**
     * Each callback adds "isSuccess:message", e.g. "true:个人实名认证成功", so a whole run can be checked
     * with one toString comparison.
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                // For example, "/aliFaceVerify/DescribeFaceVerify?CertifyId=cid-1" gives the key
                // "/aliFaceVerify/DescribeFaceVerify"; the full path is kept in `paths` so the
                // query can still be checked.
                String key = path.contains("?") ? path.substring(0, path.indexOf('?')) : path;
                bodies.put(key, request.getBody().readUtf8());
                paths.put(key, path);
                if (key.equals("/cuser/getFailCount")) {
                    return new MockResponse().setBody("{\"success\":" + underLimit + "}");
                }
                if (key.equals("/aliFaceVerify/InitFaceVerify")) {
                    // The certifyId "cid-1" must come back as the CertifyId query of the describe
                    // request, as the first test asserts.
                    return new MockResponse().setBody("{\"resultObject\":{\"certifyId\":\"cid-1\"}}");
                }
                if (key.equals("/aliFaceVerify/DescribeFaceVerify")) {
                    // This answer is the same in every test; the verified and unverified cases
                    // differ only in what ZIMFacade is told to answer.
                    return new MockResponse().setBody("{\"resultObject\":{\"subCode\":\"204\"}}");
                }
                if (key.equals("/user/addUserCertification") && submissionRefused) {
                    return new MockResponse().setBody("{\"success\":false}");
                }
                // Any other path gets success true, including the usage-count and company-join
                // requests.
                return new MockResponse().setBody("{\"success\":true}");
            }
        });
        server.start();
        DomainManager.setApiDomain(server.url("/").toString().replaceAll("/$", ""));
        HttpRequest.HttpRequestBuilder.init(RuntimeEnvironment.getApplication(), null);
        NetworkManager.init(new okhttp3.OkHttpClient.Builder());
        // Clears any answer left over from an earlier test, so the default "not verified" outcome
        // holds unless the test sets one.
        ZIMFacade.reset();
        // The certification submission must carry this user id; the verified test asserts "u-9".
        UserSession.setUserId("u-9");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        ZIMFacade.reset();
    }

    /**
     * Sets the static callback before the activity is built, so the flow reports to this test's
     * `results`; a later call replaces it. The confirm click starts the checks and requests right
     * away.
     */
    private FaceSureActivity open(String type, String name, String card) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FaceSureActivity.class)
                .putExtra("type", type).putExtra("user_name", name).putExtra("user_card", card)
                .putExtra("user_organs", "公安局").putExtra("user_time", "2030-01-01")
                .putExtra("positiveUploadFile", "front.jpg").putExtra("negativeUploadFile", "back.jpg");
        FaceSureActivity.setCallback(new PersonalVerifyCallback() {
            @Override
            public void onPersonalVerifyComplete(boolean isCancel, boolean isSuccess, String message) {
                results.add(isSuccess + ":" + message);
            }
        });
        FaceSureActivity activity = Robolectric.buildActivity(FaceSureActivity.class, intent).setup().get();
        activity.findViewById(R.id.lib_verify_personal_activity_upload_id_confirm_btn).performClick();
        return activity;
    }

    /**
     * Polls up to 3000 times with 10 ms sleeps (about 30 s), running the main looper's pending
     * work each time so posted UI steps happen. On timeout it returns quietly and leaves the
     * failure to the caller's asserts.
     */
    private void await(Runnable unused, Check check) {
        for (int i = 0; i < 3000 && !check.done(); i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException ignored) {
            }
        }
    }

    interface Check {
        boolean done();
    }

    /**
     * Walks the view tree depth-first and matches on substring, so "已超过当日验证次数" is found inside a
     * longer message as well.
     */
    private static boolean showsText(View view, String text) {
        if (view instanceof TextView && String.valueOf(((TextView) view).getText()).contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks only the most recent dialog; returns false when none was shown or it has been
     * dismissed.
     */
    private boolean dialogShows(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && showsText(dialog.getWindow().getDecorView(), text);
    }

    /**
     * Type "2" with no face answer set: the flow should send init and describe, count the attempt,
     * show the mismatch dialog and never call the callback.
     */
    @Test
    public void unverifiedFaceShowsTheFailureAndCountsTheAttempt() {
        open("2", "张三", ID_CARD);
        // The usage-count request is the last step the test waits for, so the earlier init and
        // describe bodies are recorded by then.
        await(null, new Check() {
            @Override
            public boolean done() {
                return bodies.containsKey("/cuser/usageCount");
            }
        });
        JSONObject init = JSON.parseObject(bodies.get("/aliFaceVerify/InitFaceVerify"));
        assertEquals("张三", init.getString("certName"));
        assertEquals(ID_CARD, init.getString("certNo"));
        // The CertifyId query carries the certifyId "cid-1" from the init answer.
        assertEquals("/aliFaceVerify/DescribeFaceVerify?CertifyId=cid-1", paths.get("/aliFaceVerify/DescribeFaceVerify"));
        // Runs once more so a dialog posted after the usage-count answer is on screen before the
        // check.
        ShadowLooper.idleMainLooper();
        assertTrue(dialogShows("人脸比对不一致"));
        // A failed face check is shown only in the dialog and never reaches the callback.
        assertTrue(results.isEmpty());
    }

    @Test
    public void verifiedFaceSubmitsToTheEndpointOfItsType() {
        // Gives the face service a verified answer for the three runs below.
        ZIMFacade.setAnswer(1000, "verified");
        open("0", "张三", ID_CARD);
        await(null, new Check() {
            @Override
            public boolean done() {
                return !results.isEmpty();
            }
        });
        // Type "0" submits to the personal certification endpoint and reports the personal success
        // message.
        assertEquals("[true:个人实名认证成功]", results.toString());
        JSONObject submitted = JSON.parseObject(bodies.get("/user/addUserCertification"));
        assertNotNull(submitted);
        assertEquals(ID_CARD, submitted.getString("idCard"));
        assertEquals("u-9", submitted.getString("userId"));

        // type 2 (personal) reports without a submission; another type joins the company
        results.clear();
        // Cleared so the join-company key below can only come from the type "5" run.
        bodies.clear();
        open("5", "张三", ID_CARD);
        await(null, new Check() {
            @Override
            public boolean done() {
                return !results.isEmpty();
            }
        });
        assertEquals("[true:单位实名认证成功]", results.toString());
        assertTrue(bodies.containsKey("/compauth/joiningCompany"));

        // a submission the server refuses is not reported as verified
        results.clear();
        // The await stops on either a result or the failure toast, so the two asserts after it can
        // tell the cases apart.
        submissionRefused = true;
        open("0", "张三", ID_CARD);
        await(null, new Check() {
            @Override
            public boolean done() {
                return !results.isEmpty() || ToastText.shown("认证失败");
            }
        });
        assertTrue(ToastText.shown("认证失败"));
        assertTrue(results.isEmpty());
    }

    // ---- rules the verification rests on ----

    @Test
    public void nameAndIdCardChecksRefuseBadInput() {
        // A one-character name is refused before any request is sent.
        open("2", "张", ID_CARD);
        ShadowLooper.idleMainLooper();
        assertTrue(ToastText.shown("姓名不可少于2个汉字"));
        // Differs from ID_CARD only in its last character and is refused as invalid.
        open("2", "张三", "110105194912310021");
        ShadowLooper.idleMainLooper();
        assertTrue(ToastText.shown("身份证号不合法"));
        open("2", "张三", "");
        ShadowLooper.idleMainLooper();
        assertTrue(ToastText.shown("身份证号不能为空"));
        // None of the three bad inputs reached the server, not even the fail-count check.
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void dailyLimitReachedStopsBeforeTheFaceCheck() {
        // The fail-count answer becomes success false.
        underLimit = false;
        open("2", "张三", ID_CARD);
        await(null, new Check() {
            @Override
            public boolean done() {
                return dialogShows("已超过当日验证次数");
            }
        });
        assertTrue(dialogShows("已超过当日验证次数"));
        // Init was never sent, so the face check did not start.
        assertFalse(bodies.containsKey("/aliFaceVerify/InitFaceVerify"));
    }
}
