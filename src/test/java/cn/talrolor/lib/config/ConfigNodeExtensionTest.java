/*
 * Checks that the config node first copies its bundled assets and then replaces the version config
 * with the server's copy. The network node is started first and the API domain is pointed at a
 * MockWebServer holding one queued version answer. Right after onCreate, the bundled copy with
 * versionCode 10 must already be on disk. Then the recorded request's path is checked, and the
 * test polls for up to 60 seconds until the saved text equals the server body exactly.
 */
package cn.talrolor.lib.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import cn.talrolor.extension.base.LoginTokenExtension;
import cn.talrolor.lib.util.utils.DomainManager;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * At start the config assets are copied and the version config is fetched and
 * saved where the update check reads it.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigNodeExtensionTest {

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        // Scheme, host and port only, with no trailing slash.
        DomainManager.setApiDomain("http://" + server.getHostName() + ":" + server.getPort());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void startCopiesAssetsThenFetchesAndSavesVersionConfig() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Started before the config node so the version request has a configured network stack.
        new LoginTokenExtension().onCreate(app, app.getPackageName(), true);
        String remote = "{\"code\":0,\"data\":[{\"versionName\":\"2.0.0\",\"versionCode\":11}]}";
        // Queued before onCreate because the fetch starts from there.
        server.enqueue(new MockResponse().setBody(remote));

        new ConfigNodeExtension().onCreate(app, app.getPackageName(), true);
        File saved = new File(app.getFilesDir(), "config/huijiaoyi/version.config");
        assertTrue(saved.exists());
        // Right after onCreate the file still holds the bundled copy (versionCode 10), not the
        // server's 11.
        assertTrue(ConfigManager.getInstance().readConfigText("huijiaoyi/version.config").contains("\"versionCode\":10"));

        // Waits up to 60 s; if no request arrives it returns null and the next line fails.
        RecordedRequest request = server.takeRequest(60, TimeUnit.SECONDS);
        assertEquals("/user-version/getAppUserVersion?type=1&appType=1", request.getPath());
        // The save happens after the fetch, off the test thread, so the test polls and runs the
        // main looper's pending work on each pass.
        long end = System.currentTimeMillis() + 60000;
        while (!ConfigManager.getInstance().readConfigText("huijiaoyi/version.config").equals(remote)
                && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // The server body is stored verbatim, with no reformatting.
        assertEquals(remote, ConfigManager.getInstance().readConfigText("huijiaoyi/version.config"));
    }
}
