package cn.talrolor.lib.util.storage;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.talrolor.lib.util.app.AppContext;
import cn.talrolor.lib.util.prefs.PrefsUtil;

/**
 * The city list AppNode saves (FileCache.save) and HomeActivity refreshes (CacheUtil.putString)
 * is the one NewListFragment/WinListFragment read (PrefsCache.getString); the region choice keys
 * cross PrefsUtil's names (SpUtils in HomeBidAdpter) and stay apart from the cache.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PrefsCacheTest {

    @Test
    public void cityListAndRegionKeysCrossTheirNames() {
        PrefsCache.save(AppContext.getContext(), "cityList", "{\"success\":true,\"data\":[]}");
        assertEquals("{\"success\":true,\"data\":[]}", PrefsCache.getString(AppContext.getContext(), "cityList", ""));
        PrefsCache.putString(AppContext.get(), "cityList", "{\"success\":true}");
        assertEquals("{\"success\":true}", PrefsCache.getString(AppContext.getContext(), "cityList", ""));

        PrefsUtil.putString(AppContext.get(), "gps_city", "杭州市");
        assertEquals("杭州市", PrefsUtil.getString(AppContext.getContext(), "gps_city", ""));
        // the cache and the preferences are separate files
        assertEquals("", PrefsUtil.getString(AppContext.getContext(), "cityList", ""));
        assertEquals("", PrefsCache.getString(AppContext.getContext(), "gps_city", ""));
    }
}
