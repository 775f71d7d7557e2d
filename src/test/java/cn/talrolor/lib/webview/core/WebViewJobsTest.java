/*
 * Runs the web page jobs the way the app runs them. A page is opened through PageManager from a
 * plain host Activity, and Robolectric builds the Activity that PageManager asked for. The page's
 * JS is imitated by calling the interface objects on its WebView and by answering the scripts it
 * evaluates. Pages gathers these steps and is shared with WebViewRulesTest. Each test has its own
 * MockWebServer for URLs, and most steps idle the main looper so that work posted by the
 * interfaces runs before the asserts.
 */
package cn.talrolor.lib.webview.core;

import static cn.talrolor.lib.webview.core.WebViewJobsTest.Pages.answer;
import static cn.talrolor.lib.webview.core.WebViewJobsTest.Pages.fragment;
import static cn.talrolor.lib.webview.core.WebViewJobsTest.Pages.host;
import static cn.talrolor.lib.webview.core.WebViewJobsTest.Pages.open;
import static cn.talrolor.lib.webview.core.WebViewJobsTest.Pages.web;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.VideoView;

import cn.jzvd.Jzvd;
import cn.talrolor.lib.util.utils.UserSession;
import cn.talrolor.lib.webview.component.PageManager;
import cn.talrolor.lib.webview.core.activity.AbstractWebViewActivity;
import cn.talrolor.lib.webview.core.activity.DefaultWebViewActivity;
import cn.talrolor.lib.webview.core.fragment.WebViewFragment;
import cn.talrolor.lib.webview.core.jsinterface.auth.AuthJSInterface;
import cn.talrolor.lib.webview.core.jsinterface.navbar.NavbarJSInterface;
import cn.talrolor.lib.webview.core.jsinterface.navbar.NavbarTitleJSInterface;
import cn.talrolor.lib.webview.core.jsinterface.statusbar.StatusbarJSInterface;
import cn.talrolor.lib.webview.core.jsinterface.page.PageJSInterface;
import cn.talrolor.lib.webview.core.jsinterface.videoplayer.VideoPlayerJSInterface;
import cn.talrolor.lib.webview.core.model.LoginCompleteEvent;
import cn.talrolor.lib.widget.navigationbar.view.NavbarView;

import com.gardevik.appproduct.activity.LiveActivity;
import com.gardevik.appproduct.gps.GpsManager;
import com.gardevik.appproduct.jsinterface.GpsJSInterface;
import com.gardevik.appproduct.jsinterface.LiveJSInterface;

import okhttp3.mockwebserver.MockWebServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The jobs, each through PageManager and the page Activities as the app joins them; the
 * page's own JS calls are made on the interface objects registered on its WebView.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewJobsTest {
    /**
     * JUnit builds a new test instance for each test, so each test gets its own server, started in
     * setUp and shut down in tearDown.
     */
    private final MockWebServer server = new MockWebServer();
    /**
     * Collects the LoginCompleteEvents received while this object is registered.
     */
    private final List<Object> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        // Only the interface test registers, so unregister is called only when a registration
        // happened.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe
    public void onEvent(LoginCompleteEvent event) {
        // EventBus calls this for each LoginCompleteEvent posted while the test is registered; the
        // interface test expects exactly one.
        events.add(event);
    }

    /** A page opens in DefaultWebViewActivity, loads its URL; Back asks the page first. */
    @Test
    public void openPage_loadsUrl_andBackKeyAsksPage() {
        String url = server.url("/h5/index.html").toString();
        AbstractWebViewActivity page = open(host(), url);

        assertTrue(page instanceof DefaultWebViewActivity);
        // The Activity loads exactly the URL that was passed to openPage.
        assertEquals(url, web(page).getLastLoadedUrl());
        // the default navigation bar: its back button tells the page, then asks it
        NavbarView navbar = (NavbarView) fragment(page).getComponents().iterator().next();
        navbar.getBackButton().performClick();
        // The back button does not close the page directly; it runs lib.page.canGoBack() and waits
        // for the page's answer, and the answer false keeps the page open.
        assertEquals("lib.page.canGoBack();", web(page).getLastEvaluatedJavascript());
        answer(page, "false");
        assertFalse(page.isFinishing());
        // The hardware Back key is consumed, as the true return shows, and goes through the same
        // question. Only the answer true finishes the page.
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("lib.page.canGoBack();", web(page).getLastEvaluatedJavascript());
        assertFalse(page.isFinishing());
        answer(page, "true");
        assertTrue(page.isFinishing());
    }

    /** Each interface is on the page under its name; auth.loginComplete posts the event. */
    @Test
    public void jsInterfaces_registeredUnderNames_andWorkWhenCalled() {
        EventBus.getDefault().register(this);
        AbstractWebViewActivity page = open(host(), server.url("/h5/index.html").toString());
        ShadowWebView web = web(page);
        // The name serves as the assertion message, so a failure shows which interface is missing.
        for (String name : new String[]{"navbar", "navbar_title", "navbar_back_button", "navbar_right_button",
                "page", "appStatusbar", "appSystem", "eventBus", "toast", "auth", "appVideoPlayer",
                "appDebug", "appLoading"}) {
            assertNotNull(name, web.getJavascriptInterface(name));
        }

        View navbar = (View) fragment(page).getComponents().iterator().next();
        assertFalse(navbar.getVisibility() == View.VISIBLE); // hidden by WebViewNavbarProvider's config
        ((NavbarJSInterface) web.getJavascriptInterface("navbar")).setVisiable(true);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, navbar.getVisibility());
        // colours the parser refuses are ignored, not thrown on the main thread
        ((NavbarJSInterface) web.getJavascriptInterface("navbar")).setBackgroundColor("#fff");
        ((NavbarTitleJSInterface) web.getJavascriptInterface("navbar_title")).setFontColor("rgb(0,0,0)");
        ((StatusbarJSInterface) web.getJavascriptInterface("appStatusbar")).setBackgroundColor("");
        ShadowLooper.idleMainLooper();

        String next = server.url("/h5/next.html").toString();
        ((PageJSInterface) web.getJavascriptInterface("page")).newPage(next);
        ShadowLooper.idleMainLooper();
        assertTrue(web.getLastEvaluatedJavascript().startsWith("lib.page.onNewPageCallback("));
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(next, opened.getStringExtra("url"));

        ((AuthJSInterface) web.getJavascriptInterface("auth")).loginComplete("{\"userId\":\"u-42\"}");
        ShadowLooper.idleMainLooper();
        assertEquals("u-42", UserSession.getUserId());
        assertEquals(1, events.size());
    }

    /** The page's file input gets the chosen file's Uri (tel: is in the routing rules). */
    @Test
    public void fileChooser_returnsChosenUri() {
        String url = server.url("/h5/upload.html").toString();
        AbstractWebViewActivity page = open(host(), url);
        // The real WebView is found because the client callbacks below take it as their argument.
        WebView webView = Pages.findWebView(page.getWindow().getDecorView());
        web(page).getWebViewClient().onPageStarted(webView, url, null); // as the WebView reports the load
        // A one-slot holder is used because the anonymous callback can only write through a final
        // reference.
        final Uri[][] chosen = new Uri[1][];
        web(page).getWebChromeClient().onShowFileChooser(webView, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                chosen[0] = value;
            }
        }, null);
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // The picker's result reaches the fragment under request code 10000. With RESULT_OK, the
        // Intent's data Uri reaches the callback as a one-element array.
        fragment(page).onActivityResult(10000, Activity.RESULT_OK, new Intent().setData(photo));
        assertArrayEquals(new Uri[]{photo}, chosen[0]);
    }

    /** A page inside a native screen, told when it will appear again. */
    @Test
    public void webViewFragment_showsPage_andNotifiesPageWillAppear() {
        FragmentActivity host = host();
        String url = server.url("/h5/news.html").toString();
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putBoolean("hasBottomView", true);
        fragment.setArguments(args);
        // commitNow attaches the fragment at once, so its WebView exists before the asserts.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        // The WebView is found in the host's own window, because no page Activity is started here.
        assertEquals(url, web(host).getLastLoadedUrl());
        fragment.notifyPageWillAppear();
        assertEquals("lib.page.onPageWillAppear();", web(host).getLastEvaluatedJavascript());
    }

    /** appVideoPlayer.playVideo shows the full-screen player with the URL. */
    @Test
    public void playVideo_showsFullScreenPlayer() {
        AbstractWebViewActivity page = open(host(), server.url("/h5/video.html").toString());
        String video = server.url("/v/clip.mp4").toString();
        ((VideoPlayerJSInterface) web(page).getJavascriptInterface("appVideoPlayer"))
                .playVideo("{\"title\":\"介绍\",\"videoUrl\":\"" + video + "\"}");
        ShadowLooper.idleMainLooper();
        Jzvd player = findPlayer(page.getWindow().getDecorView());
        assertNotNull(player);
        // The VideoView inside the player has been given exactly the served clip URL.
        assertEquals(video, shadowOf(findVideoView(player)).getVideoURIString());
        // Releases the players so that no player state is left for later tests.
        Jzvd.releaseAllVideos();
    }

    /** The room live.goLiveRoom opens closes by Back and by its page's back button once the page agrees. */
    @Test
    public void liveRoom_closesByBackKeyAndBackButton() {
        // The first room is closed by the Back key and a confirming answer.
        LiveActivity live = liveRoom();
        assertTrue(live.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        answer(live, "true");
        assertTrue(live.isFinishing());

        // A second room is opened because the first is already finishing; this one closes through
        // its navbar's back button.
        live = liveRoom();
        ((NavbarView) fragment(live).getComponents().iterator().next()).getBackButton().performClick();
        answer(live, "true");
        assertTrue(live.isFinishing());
    }

    /** navbar_title.setVisiable works in the live room too. */
    @Test
    public void liveRoom_navbarTitleSetVisiable() {
        LiveActivity live = liveRoom();
        ((NavbarTitleJSInterface) web(live).getJavascriptInterface("navbar_title")).setVisiable(false);
        ShadowLooper.idleMainLooper();
        NavbarView navbar = (NavbarView) fragment(live).getComponents().iterator().next();
        // The answer false hides the title view as GONE, not as INVISIBLE.
        assertEquals(View.GONE, navbar.getTitleView().getVisibility());
    }

    /** lbs.updateLocation() answers the page through lib.lbs.onGetAddressComplete (a fix or the SDK's failure). */
    @Test
    public void lbsUpdateLocation_answersPage() throws Exception {
        // Location permission is granted first so the location request is not stopped by a missing
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AbstractWebViewActivity page = open(host(), server.url("/h5/city.html").toString());
        ((GpsJSInterface) web(page).getJavascriptInterface("lbs")).updateLocation();
        long end = System.currentTimeMillis() + 30000;
        // Polls for up to 30 s until the last script is the onGetAddressComplete answer.
        // String.valueOf turns a null last script into the text null, so startsWith never runs on
        // null.
        while (!String.valueOf(web(page).getLastEvaluatedJavascript()).startsWith("lib.lbs.onGetAddressComplete(")
                && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // the SDK's thread times its steps by the clock
            Thread.sleep(10);
        }
        String answer = web(page).getLastEvaluatedJavascript();
        // Either a location or an SDK failure passes; the answer sent when locating is switched
        // off fails the test.
        assertTrue(answer, answer.startsWith("lib.lbs.onGetAddressComplete(") && !answer.contains("没有开启定位"));
        GpsManager.getInstance().mLocationClient.onDestroy(); // the client keeps locating every 5 s otherwise
    }

    /** Opens the live room from a page as the page's live.goLiveRoom does. */
    private LiveActivity liveRoom() {
        // The live room is opened from an ordinary page through its live interface, then built
        // from the Intent that the page started.
        AbstractWebViewActivity page = open(host(), server.url("/h5/index.html").toString());
        ((LiveJSInterface) web(page).getJavascriptInterface("live"))
                .goLiveRoom("{\"path\":\"" + server.url("/live/room") + "\",\"title\":\"开标直播\"}");
        ShadowLooper.idleMainLooper();
        // Robolectric records the Intent instead of starting the Activity, so LiveActivity is
        // built and set up from it here. The idle that follows lets work posted during setup run.
        LiveActivity live = Robolectric.buildActivity(LiveActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        return live;
    }

    /**
     * Searches the view tree depth-first and returns the first VideoView in child order, or null
     * when there is none.
     */
    private static VideoView findVideoView(View view) {
        if (view instanceof VideoView) {
            return (VideoView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                VideoView found = findVideoView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Uses the same depth-first search to find the first Jzvd player view.
     */
    private static Jzvd findPlayer(View view) {
        if (view instanceof Jzvd) {
            return (Jzvd) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Jzvd found = findPlayer(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Shared steps of the web page tests: a native host screen, opening a page through
     * PageManager as the app does, and the system WebView the X5 WebView falls back to.
     */
    static final class Pages {

        /**
         * The class holds only static helpers and is never instantiated.
         */
        private Pages() {
        }

        /**
         * Returns a plain FragmentActivity taken through create, start and resume, used to open
         * pages from or to host a fragment.
         */
        static FragmentActivity host() {
            return Robolectric.buildActivity(FragmentActivity.class).setup().get();
        }

        /** Opens url from host through PageManager and starts the page Activity it asked for. */
        static AbstractWebViewActivity open(Activity host, String url) {
            // PageManager only starts an Activity, which Robolectric records, and the recorded
            // Intent is built into the page here. If openPage started nothing, the Intent is null
            // and start fails.
            PageManager.getInstance().openPage(host, url);
            return start(shadowOf(host).getNextStartedActivity());
        }

        @SuppressWarnings("unchecked")
        static AbstractWebViewActivity start(Intent intent) {
            try {
                // The page class is whichever one PageManager named in the Intent, such as
                // DefaultWebViewActivity; an unknown class fails the test as an AssertionError.
                Class<? extends AbstractWebViewActivity> type =
                        (Class<? extends AbstractWebViewActivity>) Class.forName(intent.getComponent().getClassName());
                AbstractWebViewActivity page = Robolectric.buildActivity(type, intent).setup().get();
                // Lets work posted during setup run before the page is returned.
                ShadowLooper.idleMainLooper();
                return page;
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }

        /** The page's WebViewFragment, from the page Activity's FragmentManager. */
        static WebViewFragment fragment(FragmentActivity page) {
            // Takes the first fragment in the list as the page's WebViewFragment, so the cast
            // fails if another fragment comes first.
            return (WebViewFragment) page.getSupportFragmentManager().getFragments().get(0);
        }

        static ShadowWebView web(Activity page) {
            // Looks up the WebView in the page's window on every call instead of keeping a
            // reference to it.
            return shadowOf(findWebView(page.getWindow().getDecorView()));
        }

        static WebView findWebView(View view) {
            // Searches depth-first and returns the first WebView in child order, or null when the
            // tree holds none.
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

        /** Answers the last script the page was asked to run, as the page's JS would. */
        static void answer(Activity page, String value) {
            // Hands the value to the callback of the most recent evaluateJavascript call, so it
            // answers whichever script ran last. The tests pass "true" or "false" as the page's
            // canGoBack reply.
            web(page).getLastEvaluatedJavascriptCallback().onReceiveValue(value);
        }
    }
}
