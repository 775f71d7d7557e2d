/*
 * Starts EnvNode in a Robolectric application and checks the API, H5, login and cookie values that
 * DomainManager then returns. DomainManager keeps its schema and domains in static fields. The
 * app.server system property is cleared before the test. The property and the static fields are
 * put back afterwards, so other tests in the same JVM see the state they expect.
 */
package cn.talrolor.lib.util.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.gardevik.appproduct.application.EnvNode;
import com.gardevik.appproduct.constant.AppConstant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * API and H5 URLs as EnvNode sets the domains at start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DomainManagerTest {

    /**
     * Holds the app.server value found before the test, or null, so that reset can restore it.
     */
    private String server;

    @Before
    public void withoutServerSetting() {
        server = System.getProperty("app.server");
        System.clearProperty("app.server");
    }

    @After
    public void reset() {
        // The value is restored only when one existed, because System.setProperty throws
        // NullPointerException for a null value.
        if (server != null) {
            System.setProperty("app.server", server);
        }
        DomainManager.DEFAULT_SCHEMA = "https://";
        DomainManager.setApiDomain("");
        DomainManager.setH5Domain("");
        DomainManager.setCookieDomain("");
    }

    @Test
    public void envNodeDomainsGiveApiAndH5Urls() {
        Application app = RuntimeEnvironment.getApplication();
        // Starting EnvNode is what fills DomainManager's domains before the getters below are
        // read.
        new EnvNode().onCreate(app, app.getPackageName(), true);

        // An API URL is the schema, the API domain and the autarky-api path joined in front of the
        // constant's path. An H5 URL goes through the autarky-uiview page and a # route.
        assertEquals("https://www.app.example/autarky-api/app/homepage/getCityList",
                DomainManager.getApiUrl(AppConstant.HOMEGETCITYLIST));
        assertEquals("https://www.app.example/autarky-uiview/#/message/list",
                DomainManager.getH5Url("/message/list"));
        assertEquals("https://www.app.example/autarky-uiview/#/login", DomainManager.getH5LoginUrl());
        // the host the JS interceptor compares with Uri.getHost(), and the default cookie domain
        assertEquals("www.app.example", DomainManager.getH5Domain());
        assertEquals("www.app.example", DomainManager.getCookieDomain());
    }
}
