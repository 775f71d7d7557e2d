/*
 * Checks that the container Application runs the base-package nodes in a fixed order and holds
 * back Bugly until consent. The test registers the router's generated service batch and writes
 * pref "policy" false. It then builds the manifest's Application class by reflection, attaches it
 * to Robolectric's base context and calls onCreate, the same order the framework uses. After
 * checking the node order, launch tracking, the dp conversion and the crash handler, it sets
 * consent and calls BuglyInitializer directly. The process-wide default uncaught exception handler
 * is saved before and restored after, because Bugly replaces it and the change would otherwise
 * outlive this test.
 */
package cn.talrolor.extension.base;

import android.app.Application;
import android.content.Context;

import com.sankuai.waimai.router.generated.service.ServiceInit_3ffee3080d3b83e419b2e17fef49c428;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.talrolor.container.ContainerApplication;
import cn.talrolor.container.node.AppModule;
import cn.talrolor.extension.base.bugly.BuglyInitializer;
import cn.talrolor.extension.base.bugly.BuglyNode;
import cn.talrolor.extension.base.launch.AppLaunchTracker;
import cn.talrolor.extension.base.navbar.NavigationBarNode;
import cn.talrolor.lib.util.prefs.PrefsUtil;
import cn.talrolor.lib.util.utils.ScreenUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The base nodes, registered by their router batch, run in order when the container
 * Application starts; Bugly starts only once pref "policy" is true.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseNodesStartTest {

    private Thread.UncaughtExceptionHandler savedHandler;

    @Before
    public void saveHandler() {
        savedHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @After
    public void restoreHandler() {
        Thread.setDefaultUncaughtExceptionHandler(savedHandler);
    }

    @Test
    public void baseNodesRunInOrderAndBuglyWaitsForPolicy() throws Exception {
        // Runs before the Application is created so the nodes this batch registers can be found
        // when onCreate runs.
        ServiceInit_3ffee3080d3b83e419b2e17fef49c428.init();

        Context base = RuntimeEnvironment.getApplication().getBaseContext();
        // Written before onCreate so the Bugly node sees no consent while it starts.
        PrefsUtil.putBoolean(base, "policy", false);
        // A new instance separate from Robolectric's own; the cast fails if the manifest names
        // anything other than a ContainerApplication.
        ContainerApplication app = (ContainerApplication) Class.forName(base.getApplicationInfo().className).newInstance();
        // Application.attach is not public, so it is called by reflection; this gives the app its
        // base context before onCreate, as the framework does.
        ReflectionHelpers.callInstanceMethod(Application.class, app, "attach",
                ReflectionHelpers.ClassParameter.from(Context.class, base));
        app.onCreate();

        List<Class<?>> ran = new ArrayList<>();
        for (AppModule node : app.getNodes()) {
            // The prefix also matches subpackages such as bugly, launch and navbar; nodes from
            // other modules are left out so they cannot change the list.
            if (node.getClass().getPackage().getName().startsWith("cn.talrolor.extension.base")) {
                ran.add(node.getClass());
            }
        }
        assertEquals(Arrays.<Class<?>>asList(AppLaunchTracker.class, DexNodeExtension.class, DevToolsNodeExtension.class,
                BootstrapExtension.class, LoginTokenExtension.class, BuglyNode.class, LeakCanaryNodeExtension.class,
                SafeControlNodeExtension.class, UploadNodeExtension.class, NavigationBarNode.class), ran);
        // launch tracking started at attach, screen metrics recorded from the Application
        assertFalse(AppLaunchTracker.isAppHotLanch());
        float density = base.getResources().getDisplayMetrics().density;
        // Expects round-half-up: for example, at density 2.0, 100 dp gives (int) 200.5 = 200 px.
        assertEquals((int) (100 * density + 0.5F), ScreenUtils.dpToPx(100));
        // no consent yet: Bugly did not take over crash handling
        assertFalse(String.valueOf(Thread.getDefaultUncaughtExceptionHandler()).startsWith("com.tencent.bugly"));

        PrefsUtil.putBoolean(base, "policy", true);
        // Called directly, without running onCreate again, to show that consent alone lets Bugly
        // start.
        BuglyInitializer.init(app);
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(String.valueOf(handler), handler != null && handler.getClass().getName().startsWith("com.tencent.bugly"));
    }
}
