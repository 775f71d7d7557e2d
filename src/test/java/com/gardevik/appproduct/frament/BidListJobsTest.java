/*
 * Drives MvpHomeFrament inside a bare FragmentActivity against a MockWebServer and checks the JSON
 * bodies its tender and award lists post. The dispatcher records every getStandardTable body in
 * tables and answers with one fixed page of 20 rows, serves a two-city list for getCityList, and
 * gives an empty success to anything else. Each test writes the city preferences first, then
 * builds the host, then polls with AppTestSupport.await until sent() finds the expected pieces in
 * the recorded bodies and rows() sees the adapter filled. The list fragments are children of the
 * top-level fragment, which is why fragmentView() looks one level down.
 */
package com.gardevik.appproduct.frament;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.gardevik.appproduct.AppTestSupport;
import com.gardevik.appproduct.frament.viewpage.NewListFragment;
import com.gardevik.hyzmvp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.Vector;

import cn.talrolor.lib.util.prefs.PrefsUtil;
import cn.talrolor.lib.util.storage.PrefsCache;
import cn.talrolor.lib.util.utils.UserSession;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The bid-list home (created by no screen of the app) in a plain FragmentActivity,
 * its tender and award lists loaded from a local server for the chosen or located city.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BidListJobsTest {

    /**
     * Created and started in setUp and shut down in tearDown, so each test gets its own port and
     * dispatcher.
     */
    private MockWebServer server;
    private Application app;
    /**
     * Written from the server's dispatch threads and read by the test thread in sent(), so it is a
     * Vector, whose add and get are synchronized; tests clear it to look only at later requests.
     */
    private final List<String> tables = new Vector<>();
    /**
     * The default uncaught-exception handler from before setUp starts the nodes; tearDown puts it
     * back so a handler installed during a test does not outlive it.
     */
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
                // The body is an okio Buffer that reading consumes, so it is read once here,
                // before any path check.
                String body = request.getBody().readUtf8();
                if (path.startsWith("/homepage/getStandardTable")) {
                    tables.add(body);
                    StringBuilder rows = new StringBuilder();
                    // Builds rows d0 to d19, with no comma before the first, so the array stays
                    // valid JSON; 20 rows match the pageSize 20 asserted below.
                    for (int i = 0; i < 20; i++) {
                        rows.append(i == 0 ? "" : ",").append("{\"id\":\"d").append(i).append("\",\"title\":\"标").append(i)
                                .append("\",\"cityName\":\"杭州\",\"releaseTime\":\"2024-01-01\"}");
                    }
                    return new MockResponse().setBody("{\"success\":true,\"data\":{\"data\":[" + rows + "]}}");
                }
                if (path.startsWith("/homepage/getCityList")) {
                    // Two cities with codes 330100 and 330200; the located-city test depends on 宁波
                    // mapping to 330200.
                    return new MockResponse().setBody("{\"success\":true,\"data\":[{\"cities\":[{\"shortName\":\"杭州\",\"cityCode\":\"330100\"},"
                            + "{\"shortName\":\"宁波\",\"cityCode\":\"330200\"}]}]}");
                }
                // Any other path, including the city-list fetch variants not matched above, gets
                // an empty successful list.
                return new MockResponse().setBody("{\"success\":true,\"code\":0,\"data\":[]}");
            }
        });
        server.start();
        // The token is in place before startNodes points the app's nodes at this server.
        UserSession.setAuthToken("token");
        AppTestSupport.startNodes(server);
    }

    @After
    public void tearDown() throws Exception {
        // Restored before shutdown so it is back even if shutdown throws.
        Thread.setDefaultUncaughtExceptionHandler(savedHandler);
        server.shutdown();
    }

    /**
     * Each call builds a fresh resumed activity and a new MvpHomeFrament, with two throwaway
     * LinearLayouts as its constructor arguments; commitNow makes the fragment and its child
     * fragments exist before the method returns. The second test calls it twice, so the two hosts'
     * requests land in the same tables list.
     */
    private FragmentActivity host() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MvpHomeFrament home = new MvpHomeFrament(new LinearLayout(activity), new LinearLayout(activity));
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        return activity;
    }

    /** The lists with the chosen cities and paging: both lists load, load more asks page 2, a row opens its detail. */
    @Test
    public void tenderAndAwardListsLoadForChosenCitiesAndPage() throws Exception {
        // A chosen city with one selected code, 330100, which every table request must carry.
        PrefsUtil.putString(app, "cityJson", "{\"cityName\":\"杭州\",\"selectCity\":[{\"cityCode\":\"330100\"}]}");
        final FragmentActivity activity = host();
        // each page-1 load clears the rows, and only the latest load's answer is shown
        AppTestSupport.await(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                // Both announcement types must have been requested and the list must hold at least
                // the 20 rows of one page; rows() gives -1 until the list fragment has a view, so
                // the check also waits for it.
                return sent("\"announcementType\":[\"1\"]") && sent("\"announcementType\":[\"2\"]")
                        && rows(activity, NewListFragment.class) >= 20;
            }
        });
        // Covers every body recorded so far, for both announcement types.
        for (String body : tables) {
            assertTrue(body, body.contains("\"cityCode\":[\"330100\"]") && body.contains("\"pageSize\":20"));
        }

        // the pull-to-refresh plays out (header, its finish and the delayed reload of page 1)
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // The row count after page 1, for example 20, which the load-more wait must exceed.
        final int before = rows(activity, NewListFragment.class);
        // Cleared so that the pageNum 2 check only sees requests made by this load-more.
        tables.clear();
        View refresh = fragmentView(activity, NewListFragment.class).findViewById(R.id.refreshLayout);
        // startLoadMore is called by reflection on the refresh layout, in place of a swipe up.
        ReflectionHelpers.callInstanceMethod(refresh, "startLoadMore");
        AppTestSupport.await(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                // Done once page 2 was requested and its rows were added, for example 20 growing
                // beyond 20.
                return sent("\"pageNum\":2") && rows(activity, NewListFragment.class) > before;
            }
        });

        RecyclerView list = (RecyclerView) fragmentView(activity, NewListFragment.class).findViewById(R.id.app_news_rv);
        // measure(0, 0) passes unspecified specs; without a measure and layout the RecyclerView
        // has no view holders and findViewHolderForAdapterPosition would return null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        // BaseFragment's double-click guard counts real time since any earlier tap
        ReflectionHelpers.setStaticField(BaseFragment.class, "lastClickTime", 0L);
        // Position 0 holds the dispatcher's first row, id d0.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detail = shadowOf(app).getNextStartedActivity();
        // Skips started activities without a url extra; the detail page is the one carrying it.
        while (detail != null && detail.getStringExtra("url") == null) {
            detail = shadowOf(app).getNextStartedActivity();
        }
        assertTrue(detail.getStringExtra("url").contains("dataId=d0"));
    }

    /** The city-code rule: without a choice the located city is matched against the cached city list; "全国" sends 000000. */
    @Test
    public void locatedCityPicksItsCodeFromTheCachedList() throws Exception {
        // An empty cityJson means no chosen city, which sends the code lookup to the located city.
        PrefsUtil.putString(app, "cityJson", "");
        PrefsUtil.putString(app, "city", "宁波");  // a chosen city name keeps MvpHomeFrament from writing gps_city
        // The located name carries a trailing 市 that the cached shortName 宁波 lacks, yet the match
        // must still yield 330200.
        PrefsUtil.putString(app, "gps_city", "宁波市");
        // The lookup reads the cached city list, so the host is built only once the fetch made
        // during the nodes' start has filled it.
        AppTestSupport.await(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return PrefsCache.getString(app, "cityList", "").contains("330200");
            }
        });
        host();
        AppTestSupport.await(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return sent("\"announcementType\":[\"2\"]");
            }
        });
        // The located city's code goes in cityCode while provinceCode stays an empty array.
        for (String body : tables) {
            assertTrue(body, body.contains("\"cityCode\":[\"330200\"]") && body.contains("\"provinceCode\":[]"));
        }

        // The bodies from the first host are dropped; the second host's requests are judged alone.
        tables.clear();
        // A 全国 choice with no selectCity list.
        PrefsUtil.putString(app, "cityJson", "{\"cityName\":\"全国\"}");
        host();
        AppTestSupport.await(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return sent("\"provinceCode\":[\"000000\"]");
            }
        });
    }

    /**
     * Plain substring match on the raw JSON text, so the expected pieces must match the posted
     * spacing and key order exactly.
     */
    private boolean sent(String part) {
        for (String body : tables) {
            if (body.contains(part)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the view of the first child fragment of the given class under any top-level
     * fragment, or null while none exists or it has no view yet.
     */
    private static View fragmentView(FragmentActivity activity, Class<?> type) {
        for (android.support.v4.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            for (android.support.v4.app.Fragment child : fragment.getChildFragmentManager().getFragments()) {
                if (type.isInstance(child)) {
                    return child.getView();
                }
            }
        }
        return null;
    }

    /**
     * Returns -1 when the list fragment's view is not found yet, 0 when the RecyclerView has no
     * adapter, else the adapter's item count; wait conditions use this to tell a missing list from
     * an empty one.
     */
    private static int rows(FragmentActivity activity, Class<?> type) {
        View view = fragmentView(activity, type);
        if (view == null) {
            return -1;
        }
        RecyclerView.Adapter adapter = ((RecyclerView) view.findViewById(R.id.app_news_rv)).getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }
}
