/*
 * Starts HomeActivity with a token and user id against a MockWebServer and checks the home,
 * messages and me tabs. The dispatcher logs every path and serves a notification summary, user
 * info whose userCertStatus follows the certified field, a version list announcing 9.0.0, and an
 * avatar link pointing back at this server; anything else gets an empty list. Taps go through
 * click(), which drains earlier started intents and resets BaseFragment's static lastClickTime so
 * the double-click guard lets the tap through; urlOf() then reads the url extra of the page that
 * tap started. fragmentView() idles the main looper and finds a tab fragment by its simple class
 * name tag.
 */
package com.gardevik.appproduct.frament;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.gardevik.appproduct.AppTestSupport;
import com.gardevik.appproduct.main.HomeActivity;
import com.gardevik.hyzmvp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Vector;

import cn.meldario.lib.ToastText;
import cn.talrolor.container.PendingRequestsDrained;
import cn.talrolor.lib.qrcode.activity.QRCodeScanActivity;
import cn.talrolor.lib.util.utils.UserSession;
import cn.talrolor.lib.version.update.UpdateManager;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The three tabs as HomeActivity hosts them, with a token and a local server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HomeTabsJobsTest {

    private MockWebServer server;
    private Application app;
    /**
     * Appended from dispatch threads and read by the test thread, hence a Vector; the me test
     * waits on it for the avatar fetch.
     */
    private final List<String> paths = new Vector<>();
    /**
     * Set by the test thread and read by dispatch on a server thread; volatile so the next
     * user-info answer sees the change.
     */
    private volatile boolean certified;
    /**
     * Written in setUp and read by dispatch on a server thread, hence volatile.
     */
    private volatile String avatarUrl;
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
                // Every request is logged, including the image load of /avatar.png that the me
                // test waits for.
                paths.add(path);
                if (path.startsWith("/notification/getNotificationSummary")) {
                    // backlogNum 120 and secretaryNum 5 drive the messages test: the backlog row
                    // shows 99, the tab badges show 99+, the helper row shows 5, and the launcher
                    // badge gets 120 + 5 = 125.
                    return new MockResponse().setBody("{\"code\":0,\"data\":{\"backlogNum\":120,\"secretaryNum\":5,"
                            + "\"backlogList\":[{\"meaagseInfo\":\"待办一\",\"createDate\":1700000000000}],"
                            + "\"secretaryList\":[{\"meaagseInfo\":\"小秘书一\",\"createDate\":1700000000000}]}}");
                }
                if (path.startsWith("/cuser/getMyUserById")) {
                    // The boolean is concatenated as the JSON literal true or false, so flipping
                    // certified changes the next answer only.
                    return new MockResponse().setBody("{\"code\":0,\"data\":{\"userName\":\"zhangsan\",\"realName\":\"张三\","
                            + "\"companyName\":\"某公司\",\"telephone\":\"13800138000\",\"subType\":2,\"attachId\":\"a1\","
                            + "\"userCertStatus\":" + certified + "}}");
                }
                if (path.startsWith("/user-version/getAppUserVersion")) {
                    // The version entry that makes UpdateManager report a new version, which the
                    // me tab shows as a red dot.
                    return new MockResponse().setBody("{\"code\":0,\"data\":[{\"versionName\":\"9.0.0\",\"versionCode\":900,"
                            + "\"versionUrl\":\"http://127.0.0.1:1/a.apk\",\"versionContent\":\"new\",\"isForceUpdating\":0,\"showUpdate\":false}]}");
                }
                if (path.startsWith("/cuser/downFile")) {
                    // The answer is this server's own /avatar.png url, so the avatar load comes
                    // back here and shows up in paths.
                    return new MockResponse().setBody("{\"success\":true,\"data\":\"" + avatarUrl + "\"}");
                }
                return new MockResponse().setBody("{\"code\":0,\"data\":[]}");
            }
        });
        server.start();
        // taken here, not in dispatch: url() waits for the server's lock, which shutdown() holds while it
        // waits for the dispatching threads, so a dispatch calling it at teardown made shutdown() give up
        avatarUrl = server.url("/avatar.png").toString();
        // Token, user id and an emptied user info are set before the nodes start, so awaitUserInfo
        // only matches info fetched during this test.
        UserSession.setAuthToken("token");
        UserSession.setUserId("u1");
        UserSession.setUserInfo("");
        AppTestSupport.startNodes(server);
    }

    @After
    public void tearDown() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler(savedHandler);
        server.shutdown();
    }

    /** Scan needs a certificate (else its toast); certificate, seal, company and help open their pages. */
    @Test
    public void homeTabScanNeedsCertificateAndButtonsOpenPages() throws Exception {
        // Camera permission is granted up front, so the scan button's behaviour below depends on
        // the certificate state.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        View home = fragmentView(controller.get(), SCHomeFrament.class);
        // Waits until the uncertified user info is stored before the first scan tap.
        awaitUserInfo("\"userCertStatus\":false");

        click(home, R.id.app_home_ca_qr_img);
        AppTestSupport.await(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return ToastText.shown("请先办理移动证书，再进行扫一扫操作");
            }
        });
        // The refused scan must start no activity at all.
        assertEquals(null, nextStarted());

        // the certificate arrives with the next user info (the me tab refreshes it on resume), once
        // the start's user info answers are in
        PendingRequestsDrained.awaitRequests();
        // Runs whatever the drained answers posted to the main thread before the flag changes.
        ShadowLooper.idleMainLooper();
        // Set before the resume so the refetch triggered by it returns the certified answer.
        certified = true;
        controller.pause().resume();
        awaitUserInfo("\"userCertStatus\":true");
        click(home, R.id.app_home_ca_qr_img);
        // Polled, because the scan page may be started after work off the main thread.
        Intent scan = awaitStarted();
        assertEquals(QRCodeScanActivity.class.getName(), scan.getComponent().getClassName());
        assertTrue(scan.getBooleanExtra("finishClosingPage", false));

        // Each row's tap is checked through the url extra of the page it starts.
        assertTrue(urlOf(home, R.id.app_ca_home_ca_ll).endsWith("/certificate/list"));
        assertTrue(urlOf(home, R.id.app_ca_home_stamp_ll).endsWith("/seal"));
        assertTrue(urlOf(home, R.id.app_ca_home_team_ll).endsWith("/companyVerify/myCompany"));
        assertTrue(urlOf(home, R.id.app_ca_home_help_ll).endsWith("/help"));
    }

    /** Counts and latest items from the server, tab and launcher badges, rows open their lists. */
    @Test
    public void messagesTabShowsSummaryAndBadgesAndRowsOpenLists() throws Exception {
        // a launcher that takes badge broadcasts
        ComponentName launcher = new ComponentName("fr.neamar.kiss", "fr.neamar.kiss.BadgeReceiver");
        // Registers a launcher receiver with a filter for the badge-count action, so the app finds
        // a receiver to broadcast its badge count to.
        shadowOf(app.getPackageManager()).addReceiverIfNotPresent(launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(launcher, new IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"));

        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Switching to the messages tab makes the message fragment load the summary.
        activity.findViewById(R.id.app_fragment_main_msg_ll).performClick();
        final View messages = fragmentView(activity, MessageFrament.class);
        AppTestSupport.await(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                // The helper row's latest content is the last thing waited for; the counts are
                // checked after it.
                return "小秘书一".equals(text(messages, R.id.item_msg_help_content));
            }
        });
        assertEquals("5", text(messages, R.id.item_msg_help_unread_tv));
        assertEquals(View.VISIBLE, messages.findViewById(R.id.item_msg_help_unread_tv).getVisibility());
        // The backlog row caps 120 at 99, while the tab badge below shows 99+.
        assertEquals("99", text(messages, R.id.item_msg_notice_unread_tv));
        assertTrue(text(messages, R.id.item_msg_notice_date).length() > 0);
        assertEquals("99+", text(activity.findViewById(R.id.app_fragment_main_msg_ll), R.id.app_fragment_main_msg_unread_tv));
        // the me tab's message row carries the same count
        assertEquals("99+", text(fragmentView(activity, MineFrament.class), R.id.app_fragment_main_mine_unread_tv));
        // Keeps the last broadcast carrying badge_count, so the latest count sent is the one
        // checked.
        Intent badge = null;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (sent.hasExtra("badge_count")) {
                badge = sent;
            }
        }
        // 125 is the sum of backlogNum 120 and secretaryNum 5, not a capped value.
        assertEquals(125, badge.getIntExtra("badge_count", 0));

        assertTrue(urlOf(messages, R.id.app_msg_roval_ll).endsWith("/message/list?title=审批"));
        assertTrue(urlOf(messages, R.id.app_msg_notice_ll).endsWith("/message/list?title=待办"));
        assertTrue(urlOf(messages, R.id.app_msg_help_ll).endsWith("/message/list?title=小秘书"));
    }

    /** User info and avatar from the server, the menu rows open their pages, the new-version red dot. */
    @Test
    public void meTabShowsUserAndAvatarAndMenuOpensPagesWithNewVersionDot() throws Exception {
        // the start fetched the version config that announces a newer version
        AppTestSupport.await(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return UpdateManager.getInstance().hasNewVersion();
            }
        });
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View tab = activity.findViewById(R.id.app_fragment_main_me_ll);
        tab.performClick();
        final View mine = fragmentView(activity, MineFrament.class);
        AppTestSupport.await(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                // The avatar request reaching the server shows the downFile answer was used.
                return paths.contains("/avatar.png");
            }
        });
        assertEquals("张三", text(mine, R.id.app_mine_name));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.app_mian_head_icon).getVisibility());
        // The phone number from the user-info answer is stored in the session.
        assertEquals("13800138000", UserSession.getUserPhone());
        // The tab's red dot shows because of the new version announced above.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.app_fragment_main_mine_unread_tv).getVisibility());

        assertTrue(urlOf(mine, R.id.mine_top_login_ll).endsWith("/mine/info"));
        assertTrue(urlOf(mine, R.id.app_mine_team_ll).endsWith("/memberManage"));
        assertTrue(urlOf(mine, R.id.app_mine_setting_ll).endsWith("/message/list"));

        RecyclerView menu = (RecyclerView) mine.findViewById(R.id.app_mine_basic_rv);
        // Exact width and unspecified height let the RecyclerView lay out every menu row, so the
        // last position also gets a view holder.
        menu.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        menu.layout(0, 0, 480, menu.getMeasuredHeight());
        View approval = menu.findViewHolderForAdapterPosition(0).itemView;
        View settings = menu.findViewHolderForAdapterPosition(menu.getAdapter().getItemCount() - 1).itemView;
        assertEquals("审批", text(approval, R.id.item_mine_name));
        // NO_ID makes the tap land on the row's item view itself.
        assertTrue(urlOf(approval, View.NO_ID).endsWith("/approval"));
        // The settings row carries the same new-version red dot as the tab.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.app_fragment_main_mine_unread_tv).getVisibility());
        assertTrue(urlOf(settings, View.NO_ID).endsWith("/setting"));
    }

    /**
     * Polls the session's stored user info until it contains the given JSON fragment, such as the
     * certificate status.
     */
    private void awaitUserInfo(final String part) throws InterruptedException {
        AppTestSupport.await(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                String info = UserSession.getUserInfo();
                return info != null && info.contains(part);
            }
        });
    }

    /** Taps the view (or the root itself for NO_ID) past the fragments' shared double-click guard. */
    private void click(View root, int id) {
        // Drains started intents left from earlier taps, so the next one read belongs to this tap.
        while (nextStarted() != null) {
            // earlier pages are not this tap's
        }
        ReflectionHelpers.setStaticField(BaseFragment.class, "lastClickTime", 0L);
        (id == View.NO_ID ? root : root.findViewById(id)).performClick();
        // Runs what the click posted to the main looper, so a started page is recorded before
        // urlOf reads it.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Taps, then returns the url extra of the first activity started by that tap.
     */
    private String urlOf(View root, int id) {
        click(root, id);
        return nextStarted().getStringExtra("url");
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * A one-element array holds the intent, as the anonymous Condition can only capture final
     * locals; once found it is kept, so later polls do not consume further intents.
     */
    private Intent awaitStarted() throws InterruptedException {
        final Intent[] started = new Intent[1];
        AppTestSupport.await(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                if (started[0] == null) {
                    started[0] = nextStarted();
                }
                return started[0] != null;
            }
        });
        return started[0];
    }

    /**
     * String.valueOf turns the CharSequence from getText into a String for equals and assertions.
     */
    private static String text(View root, int id) {
        return String.valueOf(((TextView) root.findViewById(id)).getText());
    }

    /**
     * Idles first so pending fragment transactions are committed; the tab fragments are tagged
     * with their simple class names.
     */
    private static View fragmentView(HomeActivity activity, Class<?> type) {
        ShadowLooper.idleMainLooper();
        return ((android.support.v4.app.Fragment) activity.getSupportFragmentManager()
                .findFragmentByTag(type.getSimpleName())).getView();
    }
}
