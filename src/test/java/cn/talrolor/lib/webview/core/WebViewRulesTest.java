/*
 * Checks the rules that the page jobs rest on. These are which Activity and extras PageManager
 * picks for a URL, and how the WebView client routes schemes. They also cover how Back reacts to
 * the page's canGoBack answer or to no answer, and how the page interface closes pages by id, by
 * type and by exclusion. The tests reuse WebViewJobsTest.Pages to open and build pages from a
 * plain host. Each test gets its own MockWebServer for URLs.
 */
package cn.talrolor.lib.webview.core;

import static cn.talrolor.lib.webview.core.WebViewJobsTest.Pages.answer;
import static cn.talrolor.lib.webview.core.WebViewJobsTest.Pages.host;
import static cn.talrolor.lib.webview.core.WebViewJobsTest.Pages.open;
import static cn.talrolor.lib.webview.core.WebViewJobsTest.Pages.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import cn.talrolor.lib.util.utils.UserSession;
import cn.talrolor.lib.webview.component.PageManager;
import cn.talrolor.lib.webview.core.activity.AbstractWebViewActivity;
import cn.talrolor.lib.webview.core.activity.LandScapeActivity;
import cn.talrolor.lib.webview.core.jsinterface.page.PageJSInterface;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The rules the page jobs rest on: which Activity a URL opens, URL routing inside the page, the
 * page's canGoBack answer, and page-stack pops by id and type.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewRulesTest {
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void openPage_horizontalUrlGoesLandscape_loginUrlClearsSession() {
        Activity host = host();
        // A mode=horizontal query sends the page to LandScapeActivity, and the type query value is
        // passed on as the type extra.
        PageManager.getInstance().openPage(host, server.url("/h5/chart?mode=horizontal&type=report").toString());
        Intent landscape = shadowOf(host).getNextStartedActivity();
        assertEquals(LandScapeActivity.class.getName(), landscape.getComponent().getClassName());
        assertEquals("report", landscape.getStringExtra("type"));

        // Opening the login URL tags the page login as both its type and its id. It also empties
        // the stored token and user id.
        UserSession.setAuthToken("old-token");
        UserSession.setUserId("u-1");
        PageManager.getInstance().openPage(host, server.url("/h5/login").toString());
        Intent login = shadowOf(host).getNextStartedActivity();
        assertEquals("login", login.getStringExtra("type"));
        assertEquals("login", login.getStringExtra("id"));
        assertEquals("", UserSession.getAuthToken());
        assertEquals("", UserSession.getUserId());
    }

    @Test
    public void shouldOverrideUrlLoading_routesSchemes() {
        AbstractWebViewActivity page = open(host(), server.url("/h5/index.html").toString());
        WebView webView = WebViewJobsTest.Pages.findWebView(page.getWindow().getDecorView());

        // A tel: URL is taken out of the WebView, as the true return shows, and handed to the
        // system as a VIEW Intent with the same URI.
        assertTrue(web(page).getWebViewClient().shouldOverrideUrlLoading(webView, "tel:10086"));
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
        // Other app schemes are routed the same way, and the weixin URI is passed on unchanged.
        assertTrue(web(page).getWebViewClient().shouldOverrideUrlLoading(webView, "weixin://wap/pay?prepayid=1"));
        assertEquals("weixin://wap/pay?prepayid=1", shadowOf(page).getNextStartedActivity().getDataString());
        // an ordinary link stays in the WebView, nothing is started
        assertFalse(web(page).getWebViewClient().shouldOverrideUrlLoading(webView, server.url("/h5/b.html").toString()));
        assertEquals(null, shadowOf(page).getNextStartedActivity());
        // An empty URL is not overridden either.
        assertFalse(web(page).getWebViewClient().shouldOverrideUrlLoading(webView, ""));
    }

    @Test
    public void canGoBack_falseKeepsPage_noAnswerCloses_loginAlwaysCloses() {
        AbstractWebViewActivity page = open(host(), server.url("/h5/form.html").toString());
        // Back asks the page, and the answer false keeps it open even after 300 ms of looper time.
        back(page);
        answer(page, "false");
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertFalse(page.isFinishing());

        // Back is pressed again with no answer, and advancing the looper 300 ms is enough for the
        // page to close by itself.
        back(page);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertTrue(page.isFinishing());

        // A login page closes on Back whatever the page answers.
        AbstractWebViewActivity login = open(host(), server.url("/h5/login").toString());
        back(login);
        answer(login, "false");
        assertTrue(login.isFinishing());
    }

    @Test
    public void pops_byIdAndType() {
        Activity host = host();
        // Trace: a and b are order pages and c is a pay page. popById of b finishes only b, then
        // popByType of pay finishes c. d is a new order page, and popByTypeOther of order from d
        // finishes the other order page a but keeps d. popExcludeId of e from d finishes d and
        // keeps e.
        AbstractWebViewActivity a = typed(host, "a", "order");
        AbstractWebViewActivity b = typed(host, "b", "order");
        AbstractWebViewActivity c = typed(host, "c", "pay");
        // The calls go through c's page interface, yet they close pages in other Activities.
        PageJSInterface bridge = (PageJSInterface) web(c).getJavascriptInterface("page");

        // popById and popByType take a JSON array of ids or types, while popByTypeOther and
        // popExcludeId take a single plain value.
        bridge.popById("[\"b\"]");
        ShadowLooper.idleMainLooper();
        assertEquals("false,true,false", finishing(a, b, c));

        bridge.popByType("[\"pay\"]");
        ShadowLooper.idleMainLooper();
        assertEquals("false,true,true", finishing(a, b, c));

        AbstractWebViewActivity d = typed(host, "d", "order");
        PageJSInterface fromD = (PageJSInterface) web(d).getJavascriptInterface("page");
        fromD.popByTypeOther("order");
        ShadowLooper.idleMainLooper();
        assertEquals("true,false", finishing(a, d));

        AbstractWebViewActivity e = typed(host, "e", "mine");
        fromD.popExcludeId("e");
        ShadowLooper.idleMainLooper();
        assertEquals("true,false", finishing(d, e));
    }

    /**
     * Opens a page with the given type and id, using the id as its path too, and builds the
     * Activity that was started.
     */
    private AbstractWebViewActivity typed(Activity host, String id, String type) {
        PageManager.getInstance().openPageWithType(host, server.url("/h5/" + id).toString(), type, id);
        return WebViewJobsTest.Pages.start(shadowOf(host).getNextStartedActivity());
    }

    /**
     * Joins the isFinishing values with commas in argument order; for example, a, b and c after
     * popById give false,true,false.
     */
    private static String finishing(Activity... pages) {
        StringBuilder sb = new StringBuilder();
        for (Activity p : pages) {
            sb.append(sb.length() == 0 ? "" : ",").append(p.isFinishing());
        }
        return sb.toString();
    }

    /**
     * Only the key-down event is sent, and its return value is not checked.
     */
    private static void back(Activity page) {
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }
}
