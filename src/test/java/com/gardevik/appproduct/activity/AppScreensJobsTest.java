/*
 * Exercises the feedback screen, the app manager screen and the live, lbs and version JS bridges,
 * with the app's nodes started and the domains aimed at a MockWebServer. setUp starts a server
 * whose dispatcher records every request as "path body" in bodies. The dispatcher answers the
 * app-list call with one home app when appType is "0" and with one group of five apps otherwise;
 * every other path gets a plain success body. The tests use AppTestSupport.await until the
 * expected request or list size appears, and posted looks up a recorded request by path prefix.
 * After each test the default uncaught exception handler is restored and the server shut down.
 */
package com.gardevik.appproduct.activity;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gardevik.appproduct.AppTestSupport;
import com.gardevik.appproduct.frament.BaseFragment;
import com.gardevik.appproduct.jsinterface.GpsJSInterface;
import com.gardevik.appproduct.jsinterface.LiveJSInterface;
import com.gardevik.appproduct.model.bean.GpsBean;
import com.gardevik.appproduct.jsinterface.VersionJSInterface;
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
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import cn.meldario.lib.ToastText;
import cn.talrolor.lib.util.prefs.PrefsUtil;
import cn.talrolor.lib.util.system.DevicesUtils;
import cn.talrolor.lib.util.utils.UserSession;
import cn.talrolor.lib.webview.component.PageController;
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
 * Feedback, the app manager and the live bridge, the nodes started as the app starts
 * them and a local server behind the domains.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppScreensJobsTest {

    private MockWebServer server;
    private Application app;
    /**
     * A Vector because the dispatcher adds to it from the server's thread while the test thread
     * reads it.
     */
    private final List<String> bodies = new Vector<>();
    /**
     * The default uncaught exception handler as it was at setup, put back in tearDown so a handler
     * set while the nodes start does not carry into later tests.
     */
    private Thread.UncaughtExceptionHandler savedHandler;
    /**
     * GpsBean events received through onCitiesChosen while this test is registered on EventBus.
     */
    private final List<GpsBean> told = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        savedHandler = Thread.getDefaultUncaughtExceptionHandler();
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The body is read before any path check, so every request is recorded whatever
                // its path.
                String body = request.getBody().readUtf8();
                bodies.add(request.getPath() + " " + body);
                if (request.getPath().startsWith("/usermoreapp/getAppList")) {
                    // appType "0" asks for the home apps, answered with one app that has an empty
                    // group name. Any other app-list request gets a single group of five apps.
                    if (body.contains("\"appType\":\"0\"")) {
                        return new MockResponse().setBody("{\"code\":0,\"data\":[" + app("签章", "") + "]}");
                    }
                    return new MockResponse().setBody("{\"code\":0,\"data\":[{\"title\":\"交易服务\",\"list\":["
                            + app("保证金", "交易服务") + "," + app("开标", "交易服务") + "," + app("投标", "交易服务") + ","
                            + app("中标", "交易服务") + "," + app("评标", "交易服务") + "]}]}");
                }
                return new MockResponse().setBody("{\"code\":0,\"success\":true}");
            }
        });
        server.start();
        // The token and user id are set before the nodes start; the app-list request later carries
        // the user id as regId.
        UserSession.setAuthToken("token");
        UserSession.setUserId("u1");
        AppTestSupport.startNodes(server);
    }

    private static String app(String name, String group) {
        // The route is /app/ followed by the name, so entries differ by name.
        return "{\"appName\":\"" + name + "\",\"groupName\":\"" + group + "\",\"uiRouteUrl\":\"/app/" + name + "\",\"imgUrl\":\"\"}";
    }

    @After
    public void tearDown() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler(savedHandler);
        server.shutdown();
    }

    /** Feedback with the text and phone checks: version.goFeedBackPage opens it, its form as wide as the window; submit sends the form. */
    @Test
    public void feedbackRefusesEmojiAndBadPhoneThenSendsTheForm() throws Exception {
        FragmentActivity page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The started intent is read from page, the activity built just above.
        new VersionJSInterface().goFeedBackPage();
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), intent.getComponent().getClassName());
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
        View scroll = feedback.findViewById(R.id.lib_content_ed);
        // Climbs from the content field to its nearest ScrollView ancestor, whose width is then
        // compared with the screen width.
        while (!(scroll instanceof ScrollView)) {
            scroll = (View) scroll.getParent();
        }
        assertEquals(app.getResources().getDisplayMetrics().widthPixels, scroll.getWidth());

        View submit = feedback.findViewById(R.id.submit_tv);
        // Submit starts disabled while the form is empty.
        assertFalse(submit.isEnabled());
        EditText content = (EditText) feedback.findViewById(R.id.lib_content_ed);
        // The emoji is a UTF-16 surrogate pair, and the whole text is refused: the field ends up
        // empty rather than just losing the emoji.
        content.setText("好用\uD83D\uDE00");
        assertEquals("", content.getText().toString());
        assertTrue(ToastText.shown("不支持输入表情"));
        content.setText("页面打不开");
        assertFalse("no type chosen yet", submit.isEnabled());
        RecyclerView types = (RecyclerView) feedback.findViewById(R.id.type_rv);
        // measure(0, 0) is UNSPECIFIED both ways. The 1000×1000 layout then creates the type rows
        // so that the first one can be clicked.
        types.measure(0, 0);
        types.layout(0, 0, 1000, 1000);
        // Choosing the first type enables submit, and the posted form later carries that type's
        // label.
        types.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(submit.isEnabled());

        EditText phone = (EditText) feedback.findViewById(R.id.phone_ed);
        // A five-digit phone number fails the check, so a toast is shown and nothing is posted.
        phone.setText("12345");
        submit.performClick();
        assertTrue(ToastText.shown("请输入正确的手机号"));
        assertNull(posted("/setup/makeFeedback"));

        // An 11-digit number passes. The post reaches the server on another thread, so the test
        // waits for it.
        phone.setText("13800138000");
        submit.performClick();
        AppTestSupport.await(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return posted("/setup/makeFeedback") != null;
            }
        });
        String form = posted("/setup/makeFeedback");
        // The form must carry the chosen type, the content and the phone number.
        assertTrue(form.contains("功能异常") && form.contains("页面打不开") && form.contains("13800138000"));
    }

    /** The app manager and the app-list limit: both lists load; editing moves apps to my apps up to five, and back. */
    @Test
    public void appManagerLoadsBothListsAndCapsMyAppsAtFive() throws Exception {
        final ApplicationManagerActivity manager = Robolectric.buildActivity(ApplicationManagerActivity.class).setup().get();
        // Setup triggers both app-list requests. The wait needs two recorded bodies and one entry
        // in each list: the home app and the single group.
        AppTestSupport.await(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return bodies.size() >= 2 && adapterCount(manager, R.id.me_noun_rv) == 1
                        && adapterCount(manager, R.id.more_noun_rv) == 1;
            }
        });
        // On failure the message prints every recorded body; at least one body must carry the user
        // id as regId.
        assertTrue(String.valueOf(bodies), bodies.toString().contains("\"regId\":\"u1\""));

        // The taps come faster than the guard allows, so its last-click time is reset before each
        // one.
        clearClickGuard();
        // Editing mode must be on before item taps move apps.
        manager.findViewById(R.id.app_top_editing_tv).performClick();
        // The first group's nested list holds its five apps.
        RecyclerView group = firstNested((RecyclerView) manager.findViewById(R.id.more_noun_rv));
        for (int i = 0; i < 5; i++) {
            // Laid out again on every pass so that the holder at position 0 is the current first
            // app after the last move.
            layout(group);
            clearClickGuard();
            group.findViewHolderForAdapterPosition(0).itemView.performClick();
        }
        // one home app plus four moved: the fifth tap is refused
        assertTrue(ToastText.shown("首页最多可添加5个功能"));
        assertEquals(5, adapterCount(manager, R.id.me_noun_rv));
        assertEquals(1, group.getAdapter().getItemCount());

        // a home app whose group is in no list goes back under a group of its own, not lost
        RecyclerView mine = (RecyclerView) manager.findViewById(R.id.me_noun_rv);
        layout(mine);
        clearClickGuard();
        mine.findViewHolderForAdapterPosition(0).itemView.performClick();
        // My apps drops from 5 to 4, and the more list now has 2 groups: the original one and a
        // new one for the returned app.
        assertEquals(4, adapterCount(manager, R.id.me_noun_rv));
        assertEquals(2, adapterCount(manager, R.id.more_noun_rv));
    }

    /** live.goLiveRoom opens the live room with its extras, or refuses bad JSON. */
    @Test
    public void goLiveRoomOpensLiveActivityOrRefusesBadJson() {
        FragmentActivity page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // path, bidCode and telephone feed the live URL, and bidCode also becomes the extra
        // bidSectionCode.
        new LiveJSInterface().goLiveRoom("{\"path\":\"/live/room\",\"title\":\"开标直播\",\"bidCode\":\"B-1\",\"telephone\":\"13800138000\"}");
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("B-1", intent.getStringExtra("bidSectionCode"));
        LiveActivity live = Robolectric.buildActivity(LiveActivity.class, intent).setup().get();
        assertEquals("开标直播", ((TextView) live.findViewById(R.id.live_title_tv)).getText().toString());
        // The live URL is the path followed by bidSectionCode and telephone as query parameters,
        // in that order.
        assertTrue(live.getLiveUrl().endsWith("/live/room?bidSectionCode=B-1&telephone=13800138000"));

        // Input that is not JSON starts no activity and shows a toast.
        new LiveJSInterface().goLiveRoom("not json");
        assertNull(shadowOf(page).getNextStartedActivity());
        assertTrue(ToastText.shown("参数不合法"));
    }

    /** BaseFragment's double-click guard counts real time between taps. */
    private static void clearClickGuard() {
        // Resets the static guard so taps made in quick succession are all handled.
        ReflectionHelpers.setStaticField(BaseFragment.class, "lastClickTime", 0L);
    }

    /** The lbs and version bridges: the chosen cities are saved and the lists told; the version bridge answers. */
    @Test
    public void lbsSavesSelectedCitiesAndVersionAnswers() {
        final FragmentActivity page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Any method whose name ends in Activity returns page, and every other method returns
        // null.
        PageController controller = (PageController) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{PageController.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        return method.getName().endsWith("Activity") ? page : null;
                    }
                });
        GpsJSInterface lbs = new GpsJSInterface();
        // Hands the bridge the controller, so the bridge's activity lookups reach page.
        lbs.onControllerCreate(controller, null, 1L);
        // Registered so the GpsBean posted by selectedCities reaches onCitiesChosen. It is
        // unregistered in finally so a failing assertion does not leave this test on the shared
        // default bus.
        EventBus.getDefault().register(this);
        try {
            String chosen = "{\"cityName\":\"杭州\",\"selectCity\":[{\"cityCode\":\"330100\"}]}";
            lbs.selectedCities(chosen);
            // currentCity returns the JSON as it was saved, and the city name is also stored under
            // the prefs key city.
            assertEquals(chosen, lbs.currentCity());
            assertEquals("杭州", PrefsUtil.getString(app, "city", ""));
            // One event was received, with the city code parsed from selectCity.
            assertEquals(1, told.size());
            assertEquals("330100", told.get(0).getSelectCity().get(0).getCityCode());
        } finally {
            EventBus.getDefault().unregister(this);
        }
        VersionJSInterface version = new VersionJSInterface();
        // getVersion gives the version name that DevicesUtils reads for page.
        assertEquals(DevicesUtils.getVersionName(page), version.getVersion());
        assertEquals("1", version.canShowUnreadVersion());
    }

    /**
     * EventBus calls this on the posting thread by default, so told is filled before
     * selectedCities returns.
     */
    @Subscribe
    public void onCitiesChosen(GpsBean bean) {
        told.add(bean);
    }

    private String posted(String path) {
        // Returns the first recorded "path body" entry whose path starts with the given path, or
        // null if none has arrived yet.
        for (String body : bodies) {
            if (body.startsWith(path)) {
                return body;
            }
        }
        return null;
    }

    private static int adapterCount(FragmentActivity activity, int id) {
        RecyclerView.Adapter adapter = ((RecyclerView) activity.findViewById(id)).getAdapter();
        // Returns −1 while the list has no adapter, so a wait for a count of 0 or more cannot
        // match too early.
        return adapter == null ? -1 : adapter.getItemCount();
    }

    private static void layout(RecyclerView view) {
        // Exactly 1000 wide and at most 2000 high, then laid out in that box so holders exist for
        // lookups by position.
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1000, 2000);
    }

    private static RecyclerView firstNested(RecyclerView outer) {
        layout(outer);
        // Takes the outer list's first group row and searches it for its nested RecyclerView.
        return findRecycler(outer.findViewHolderForAdapterPosition(0).itemView);
    }

    private static RecyclerView findRecycler(View view) {
        // A depth-first search that returns the first RecyclerView found, starting with the view
        // itself, or null when there is none.
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findRecycler(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
