/*
 * Starts the app's screens from a cold state against a MockWebServer and checks consent, the login
 * redirect, tab switching, badge capping, city-list caching and the crash handler. setUp clears
 * the token, sets a user id, starts the nodes against the server, then registers this test on the
 * default EventBus so onGotoMainPage collects GotoMainPageEvent posts; tearDown unregisters and
 * restores the uncaught handler before stopping the server. The dispatcher logs paths for
 * contains() and answers the city list, the notification summary and the user info with fixed
 * bodies. nextStarted() pulls started intents from the application shadow and drops those that
 * don't match.
 */
package com.gardevik.appproduct.main;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gardevik.appproduct.AppTestSupport;
import com.gardevik.appproduct.activity.AgreementActivity;
import com.gardevik.appproduct.frament.MessageFrament;
import com.gardevik.appproduct.model.GotoMainPageEvent;
import com.gardevik.appproduct.push.AppPushReceiver;
import com.gardevik.appproduct.splash.NativeSplashActivity;
import com.gardevik.hyzmvp.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import cn.talrolor.lib.util.dialog.PolicyCenterDialog;
import cn.talrolor.lib.util.prefs.PrefsUtil;
import cn.talrolor.lib.util.storage.PrefsCache;
import cn.talrolor.lib.util.utils.DomainManager;
import cn.talrolor.lib.util.utils.UserSession;
import cn.talrolor.lib.webview.core.model.LoginCompleteEvent;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app from its start, the nodes started as the container starts them, a local server
 * behind every domain.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppStartJobsTest {

    /**
     * Compared verbatim with the cached value in the city-list test, so the cache must hold the
     * raw response body.
     */
    static final String CITY_LIST = "{\"success\":true,\"data\":[{\"name\":\"浙江\",\"code\":\"330000\"}]}";
    /**
     * backlogNum 120 and secretaryNum 5 make the tab badge read 99+ and the backlog row 99.
     */
    static final String SUMMARY = "{\"code\":0,\"data\":{\"backlogNum\":120,\"secretaryNum\":5,"
            + "\"backlogList\":[{\"meaagseInfo\":\"待办一\",\"createDate\":1700000000000}],"
            + "\"secretaryList\":[{\"meaagseInfo\":\"小秘书一\",\"createDate\":1700000000000}]}}";

    private MockWebServer server;
    private Application app;
    /**
     * Appended from dispatch threads and scanned by contains() on the test thread, hence a Vector.
     */
    private final List<String> paths = new Vector<>();
    /**
     * Filled by onGotoMainPage; only read after the consent click that posts the event.
     */
    private final List<Object> events = new ArrayList<>();
    private Thread.UncaughtExceptionHandler savedHandler;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        savedHandler = Thread.getDefaultUncaughtExceptionHandler();
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                paths.add(path);
                if (path.startsWith("/homepage/getCityList")) {
                    return new MockResponse().setBody(CITY_LIST);
                }
                if (path.startsWith("/notification/getNotificationSummary")) {
                    return new MockResponse().setBody(SUMMARY);
                }
                if (path.startsWith("/cuser/getMyUserById")) {
                    return new MockResponse().setBody("{\"code\":0,\"data\":{\"userName\":\"张三\",\"realName\":\"张三\",\"telephone\":\"13800138000\"}}");
                }
                return new MockResponse().setBody("{\"code\":0,\"data\":[]}");
            }
        });
        server.start();
        // No token, so HomeActivity sends the user to the H5 login unless a test sets one.
        UserSession.setAuthToken(null);
        UserSession.setUserId("u1");
        AppTestSupport.startNodes(server);
        // Registered after the nodes start, so only events posted during the test itself are
        // collected.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(this);
        // CrashNode's handler ends the process: never leave it behind
        Thread.setDefaultUncaughtExceptionHandler(savedHandler);
        server.shutdown();
    }

    @Subscribe
    public void onGotoMainPage(GotoMainPageEvent event) {
        events.add(event);
    }

    /** The start and the consent state: links, acceptance, declining, and a second start without the dialog. */
    @Test
    public void firstStartAsksConsentAndSecondStartSkipsIt() {
        // policy false means consent was never given, so the splash must show the consent dialog.
        PrefsUtil.putBoolean(app, "policy", false);
        NativeSplashActivity splash = Robolectric.buildActivity(NativeSplashActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PolicyCenterDialog && dialog.isShowing());

        // The user link opens AgreementActivity with type 1; the privacy link below opens it with
        // type 2.
        splash.onChoice("user");
        Intent agreement = shadowOf(splash).getNextStartedActivity();
        assertEquals(AgreementActivity.class.getName(), agreement.getComponent().getClassName());
        assertEquals("1", agreement.getStringExtra("type"));
        splash.onChoice("privacy");
        assertEquals("2", shadowOf(splash).getNextStartedActivity().getStringExtra("type"));

        // Accepting stores the consent, opens HomeActivity, posts exactly one GotoMainPageEvent
        // and finishes the splash.
        dialog.findViewById(R.id.ok_bt).performClick();
        assertTrue(PrefsUtil.getBoolean(app, "policy", false));
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, events.size());
        assertTrue(splash.isFinishing());

        // a later start goes straight on
        NativeSplashActivity second = Robolectric.buildActivity(NativeSplashActivity.class).setup().get();
        // policy is now true, so the second splash opens HomeActivity with no dialog.
        assertEquals(HomeActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());

        // declining leaves the app
        PrefsUtil.putBoolean(app, "policy", false);
        NativeSplashActivity declined = Robolectric.buildActivity(NativeSplashActivity.class).setup().get();
        // Declining finishes the splash, starts nothing and leaves the consent false.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_bt).performClick();
        assertTrue(declined.isFinishing());
        assertNull(shadowOf(declined).getNextStartedActivity());
        assertFalse(PrefsUtil.getBoolean(app, "policy", false));
    }

    /** Without a token the H5 login opens; its completion opens the home screen again. */
    @Test
    public void homeWithoutLoginOpensH5LoginAndLoginCompleteReturnsHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // With no token the first started page carrying a url is the H5 login.
        Intent login = nextStarted(null);
        assertEquals(DomainManager.getH5LoginUrl(), login.getStringExtra("url"));
        assertTrue(home.isFinishing());

        // The completion event carries the user id as JSON; receiving it starts HomeActivity
        // again.
        EventBus.getDefault().post(new LoginCompleteEvent("{\"userId\":\"u1\"}"));
        assertTrue(nextStarted(HomeActivity.class) != null);
    }

    /** The home screen with the tab and badge rules: one tab shows at a time, the resume checks run, the tab badge caps at 99+, the backlog row at 99. */
    @Test
    public void withTokenTabsSwitchAndUnreadCountsShowCapped() throws Exception {
        // Set before the activity is built, so it stays on the home screen instead of redirecting
        // to login.
        UserSession.setAuthToken("token");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        final HomeActivity home = controller.get();
        assertFalse(home.isFinishing());
        // Only the home tab's fragment is shown at start.
        assertEquals(Arrays.asList("SCHomeFrament"), shownFragments(home));
        final TextView badge = (TextView) home.findViewById(R.id.app_fragment_main_msg_unread_tv);
        AppTestSupport.await(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                // the session check on resume
                return "99+".equals(String.valueOf(badge.getText())) && contains("/single/singlePortVerify");
            }
        });
        assertEquals(View.VISIBLE, badge.getVisibility());

        View homeTab = home.findViewById(R.id.app_fragment_main_home_ll);
        View messagesTab = home.findViewById(R.id.app_fragment_main_msg_ll);
        View meTab = home.findViewById(R.id.app_fragment_main_me_ll);
        messagesTab.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(messagesTab.isSelected() && !homeTab.isSelected());
        // The home label stays visible while another tab is selected.
        assertTrue(labelShown(homeTab, "首页"));
        assertEquals(Arrays.asList("MessageFrament"), shownFragments(home));
        View messages = fragment(home, MessageFrament.class).getView();
        // The backlog row caps 120 at 99 and shows the latest backlog item's text.
        assertEquals("99", ((TextView) messages.findViewById(R.id.item_msg_notice_unread_tv)).getText().toString());
        assertEquals("待办一", ((TextView) messages.findViewById(R.id.item_msg_notice_content)).getText().toString());

        meTab.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(meTab.isSelected() && labelShown(homeTab, "首页"));
        assertEquals(Arrays.asList("MineFrament"), shownFragments(home));

        // a push notification tap opens the messages tab
        new AppPushReceiver().onNotificationClick(app, null);
        Intent news = nextStarted(HomeActivity.class);
        assertEquals("news", news.getStringExtra("type"));
        // newIntent hands that intent to the existing activity, which switches to the messages
        // tab.
        controller.newIntent(news);
        ShadowLooper.idleMainLooper();
        assertTrue(messagesTab.isSelected() && !meTab.isSelected());
        assertEquals(Arrays.asList("MessageFrament"), shownFragments(home));

        // type mine switches to the me tab the same way.
        controller.newIntent(new Intent(app, HomeActivity.class).putExtra("type", "mine"));
        ShadowLooper.idleMainLooper();
        assertTrue(meTab.isSelected() && !messagesTab.isSelected());
        assertEquals(Arrays.asList("MineFrament"), shownFragments(home));

        homeTab.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(homeTab.isSelected());
        assertEquals(Arrays.asList("SCHomeFrament"), shownFragments(home));
    }

    /** The start fetches and caches the city list; CrashNode takes over uncaught exceptions. */
    @Test
    public void startCachesCityListAndInstallsCrashHandler() throws Exception {
        // The fetch runs during the nodes' start; the test waits until the whole body is cached.
        AppTestSupport.await(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return CITY_LIST.equals(PrefsCache.getString(app, "cityList", ""));
            }
        });
        // Matched by prefix so a nested or anonymous class inside CrashNode also passes.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler().getClass().getName().startsWith(
                "com.gardevik.appproduct.application.CrashNode"));
    }

    /** The crash-restart rule: each crash ends the process; the splash is scheduled again while fewer than three crashes were counted. */
    @Test
    public void crashRestartsTheSplashAtMostThreeTimes() {
        // The handler installed by the nodes' start, which ends the process after each crash.
        Thread.UncaughtExceptionHandler crash = Thread.getDefaultUncaughtExceptionHandler();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        List<Boolean> restarted = new ArrayList<>();
        SecurityManager saved = System.getSecurityManager();
        // Turns System.exit into a SecurityException so the test survives each crash; the empty
        // checkPermission allows everything else, including restoring the saved manager in the
        // finally block.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(java.security.Permission permission) {
            }
        });
        try {
            // Three crashes in a row; after each one getNextScheduledAlarm takes the next pending
            // alarm, and the splash restart is expected after the first two crashes but not after
            // the third.
            for (int i = 0; i < 3; i++) {
                try {
                    crash.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
                } catch (SecurityException exited) {
                    // the handler ends the process with System.exit
                }
                restarted.add(shadowOf(alarms).getNextScheduledAlarm() != null);
            }
        } finally {
            // Put back even if an assertion or an unexpected exception leaves the loop early.
            System.setSecurityManager(saved);
        }
        assertEquals(Arrays.asList(true, true, false), restarted);
    }

    /** The next started activity of the given class, or the next page with a url (type null); others are skipped. */
    private Intent nextStarted(Class<?> type) {
        // Intents skipped on the way are consumed, so a later call cannot see them.
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (type == null ? intent.getStringExtra("url") != null
                    : intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    /**
     * Matched by prefix because recorded paths may carry a query string.
     */
    private boolean contains(String prefix) {
        for (String path : paths) {
            if (path.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tab fragments are tagged with their simple class names; the cast throws if the tag holds
     * another type.
     */
    private static <T> T fragment(HomeActivity home, Class<T> type) {
        return type.cast(home.getSupportFragmentManager().findFragmentByTag(type.getSimpleName()));
    }

    /** The tab fragments not hidden. */
    private static List<String> shownFragments(HomeActivity home) {
        List<String> shown = new ArrayList<>();
        for (android.support.v4.app.Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            // Only fragments placed in the tab container count, so fragments elsewhere never
            // appear in the list.
            if (fragment.getId() == R.id.app_fragment_main_container_fl && !fragment.isHidden()) {
                shown.add(fragment.getClass().getSimpleName());
            }
        }
        return shown;
    }

    /**
     * Depth-first search for a TextView whose text equals the label; true as soon as one such view
     * is shown, meaning it and all its ancestors are visible.
     */
    private static boolean labelShown(View view, String text) {
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (labelShown(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
