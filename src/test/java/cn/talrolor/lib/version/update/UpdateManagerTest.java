/*
 * Drives UpdateManager end to end with a version config file written under the app's files folder.
 * Each test resets FileProvider's cache, then configures ConfigManager and UpdateManager before
 * using them. The file that writeConfig writes is what checkUpdate and hasNewVersion read. The
 * dialog test serves the APK from a MockWebServer, binds FileDownloader's service in this process
 * and polls until the install Intent appears. The other tests check what checkVersion returns for
 * newer, older, hidden, ignored and forced entries, and how the read mark drives hasNewVersion.
 */
package cn.talrolor.lib.version.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import static org.robolectric.Shadows.shadowOf;

import com.liulishuo.filedownloader.services.FileDownloadService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import cn.talrolor.lib.config.ConfigManager;
import cn.talrolor.lib.version.R;
import cn.talrolor.lib.version.dialog.UpdateVersionDialog;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.MockWebServer;

/**
 * The update dialog from the version config and the version comparison, ignore and
 * read rules.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {

    /**
     * This path is relative to the config folder; writeConfig puts the file at
     * files/config/huijiaoyi/version.config.
     */
    private static final String CONFIG = "huijiaoyi/version.config";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // FileProvider keeps the roots of the first test's data folder; each test has its own
        org.robolectric.util.ReflectionHelpers.setStaticField(android.support.v4.content.FileProvider.class,
                "sCache", new java.util.HashMap<>());
        // The "config" folder name given here is the one writeConfig writes into under
        // getFilesDir().
        ConfigManager.getInstance().configure("config", "dir.config", ".config", "http://127.0.0.1/");
        UpdateManager.getInstance().init(app, 0, "app", null);
    }

    /** A newer version shows the dialog; confirming downloads the APK from the server and starts the install. */
    @Test
    public void newerVersionShowsDialogAndConfirmDownloadsAndInstalls() throws Exception {
        MockWebServer server = new MockWebServer();
        // Every request gets the same small body, because the test checks only the request path
        // and the install that follows, not the bytes.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody("APK-BYTES");
            }
        });
        server.start();
        try {
            // FileDownloader's service runs in this process, bound the way the app binds it
            Intent serviceIntent = new Intent(app, FileDownloadService.SeparateProcessService.class);
            IBinder binder = Robolectric.buildService(FileDownloadService.SeparateProcessService.class, serviceIntent)
                    .create().get().onBind(serviceIntent);
            // Robolectric does not start a service on bindService by itself, so the binder built
            // above is handed to any bind for this component name.
            shadowOf(app).setComponentNameAndServiceForBindService(
                    new ComponentName(app, FileDownloadService.SeparateProcessService.class), binder);

            // The placeholder URL that version() builds is swapped for the mock server's URL so
            // that the download reaches the server.
            writeConfig(version("2.0.0", 11, 0, false).replace("http://127.0.0.1:1/app.apk", server.url("/app.apk").toString()));
            FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            // Passes 1, the value that still gets a result from checkVersion for an ignored
            // version in the comparison test below.
            UpdateManager.getInstance().checkUpdate(activity, CONFIG, 1);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog instanceof UpdateVersionDialog);
            assertTrue(dialog.isShowing());
            // The title is v, then the versionName, then the release text, so 2.0.0 gives
            // v2.0.0新版本发布.
            assertEquals("v2.0.0新版本发布", ((TextView) dialog.findViewById(R.id.lib_version_title_iv)).getText().toString());
            TextView confirm = dialog.findViewById(R.id.lib_version_banner_right_btn);
            assertEquals("更新", confirm.getText().toString());
            // Clicking the update button starts the download, and the install follows from work
            // done off the test thread.
            confirm.performClick();

            Intent install = null;
            // The loop idles the main looper 200 ms at a time, looks for a started Activity and
            // sleeps 20 ms so the downloader threads can run. After 60 s it gives up with install
            // still null.
            long end = System.currentTimeMillis() + 60000;
            while (install == null && System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
                install = shadowOf(app).getNextStartedActivity();
                Thread.sleep(20);
            }
            // Waits at most 1 s for the recorded request; its path shows the download used the URL
            // taken from the config.
            assertEquals("/app.apk", server.takeRequest(1, TimeUnit.SECONDS).getPath());
            assertNotNull(install);
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            // The install is a VIEW Intent typed as an Android package archive.
            assertEquals("application/vnd.android.package-archive", install.getType());
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void versionComparisonAndIgnoreRules() {
        UpdateManager manager = UpdateManager.getInstance();
        // Code 11 with showUpdate false is offered and code 10 is not. With showUpdate true the
        // result is null even for code 11.
        assertNotNull(manager.checkVersion(version("2.0.0", 11, 0, false), 0));
        assertNull(manager.checkVersion(version("1.1.0", 10, 0, false), 0));
        assertNull(manager.checkVersion(version("2.0.0", 11, 0, true), 0));

        // The ignore mark is recorded by version name.
        manager.ignoreVersion("2.0.0");
        assertTrue(manager.isVersionIgnored("2.0.0"));
        // an ignored optional version is skipped at start, not when the page asks or when forced
        assertNull(manager.checkVersion(version("2.0.0", 11, 0, false), 0));
        assertNotNull(manager.checkVersion(version("2.0.0", 11, 0, false), 1));
        // Setting isForceUpdating to 1 brings the ignored version back at mode 0, and the result
        // reports itself as forced.
        assertNotNull(manager.checkVersion(version("2.0.0", 11, 1, false), 0));
        assertTrue(manager.checkVersion(version("2.0.0", 11, 1, false), 0).isForceUpdate());
    }

    @Test
    public void newVersionRedDotUntilMarkedRead() throws Exception {
        UpdateManager manager = UpdateManager.getInstance();
        // The result follows each rewrite of the file: code 10 gives false and code 12 gives true.
        writeConfig(version("1.1.0", 10, 0, false));
        assertFalse(manager.hasNewVersion());
        writeConfig(version("3.0.0", 12, 0, false));
        assertTrue(manager.hasNewVersion());
        // Once 3.0.0 is marked read, the red dot goes away even though the config still lists a
        // newer version.
        manager.markRead("3.0.0");
        assertTrue(manager.isRead("3.0.0"));
        assertFalse(manager.hasNewVersion());
    }

    /**
     * Builds the config JSON with one entry in data, sending force as the number isForceUpdating
     * and showUpdate as a JSON boolean. The download URL is always the fixed placeholder that the
     * dialog test replaces, so the two strings must stay equal.
     */
    private static String version(String name, int code, int force, boolean showUpdate) {
        return "{\"data\":[{\"versionName\":\"" + name + "\",\"versionCode\":" + code
                + ",\"versionUrl\":\"http://127.0.0.1:1/app.apk\",\"versionContent\":\"<p>new</p>\",\"isForceUpdating\":" + force
                + ",\"showUpdate\":" + showUpdate + "}]}";
    }

    /**
     * mkdirs creates config/huijiaoyi when it is missing. The stream overwrites any earlier file,
     * so the last write wins.
     */
    private void writeConfig(String text) throws Exception {
        File file = new File(app.getFilesDir(), "config/" + CONFIG);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }
}
