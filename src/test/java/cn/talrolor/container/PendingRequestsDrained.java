package cn.talrolor.container;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.ThreadPoolExecutor;

import cn.talrolor.lib.config.ConfigManager;
import cn.talrolor.lib.network.request.HttpRequestImpl;

/**
 * Before each test's application is created, waits until the app's request pools have run what
 * earlier tests handed them. The pools outlive a test: a request from the last test's start (the
 * version config) that reaches HeaderInterceptor while the next application is being created holds
 * the providers' lock waiting for Robolectric's application lock, which the creating thread holds
 * while it asks for the providers' lock (LoginTokenExtension).
 */
public class PendingRequestsDrained implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        awaitRequests();
    }

    /** Waits until the config and request pools have run every request handed to them. */
    public static void awaitRequests() {
        await((ThreadPoolExecutor) ReflectionHelpers.getStaticField(ConfigManager.class, "executor"));
        Object requests = ReflectionHelpers.getStaticField(HttpRequestImpl.class, "DEFAULT_EXECUTOR");
        await((ThreadPoolExecutor) ReflectionHelpers.getField(requests, "executor"));
    }

    private static void await(ThreadPoolExecutor pool) {
        long end = System.currentTimeMillis() + 60000;
        while (pool.getCompletedTaskCount() < pool.getTaskCount() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
