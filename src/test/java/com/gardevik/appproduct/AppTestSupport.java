/*
 * Gathers every NodeExtensionPoint the router's ServiceLoader knows, keeps those that are
 * AppModule, sorts them by their order annotations, and starts each one on the test Application.
 * Each node's activity lifecycle callbacks are registered as it starts. pointAt rewrites
 * DomainManager's static domains to a MockWebServer, and startNodes calls it as soon as EnvNode
 * has started, so nodes started afterwards see the local host. await polls a Condition while
 * idling the main looper, for results that arrive from network threads.
 */
package com.gardevik.appproduct;

import android.app.Application;

import com.gardevik.appproduct.application.EnvNode;
import com.sankuai.waimai.router.service.ServiceLoader;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import cn.talrolor.container.annotation.NodeOrder;
import cn.talrolor.container.annotation.NodePriority;
import cn.talrolor.container.node.AppModule;
import cn.talrolor.container.node.NodeExtensionPoint;
import cn.talrolor.lib.util.utils.DomainManager;
import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertTrue;

/**
 * Starts the app's nodes from the router registry in node order, as ContainerApplication does, with
 * the domains pointed at a local server right after EnvNode chose them (tests run with a plain
 * Application so that no start reaches the hosts EnvNode names).
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /**
     * Returns the nodes in the order they were started.
     */
    public static List<AppModule> startNodes(MockWebServer server) {
        Application app = RuntimeEnvironment.getApplication();
        List<AppModule> nodes = new ArrayList<>();
        for (NodeExtensionPoint point : ServiceLoader.load(NodeExtensionPoint.class).getAll()) {
            if (point instanceof AppModule) {
                nodes.add((AppModule) point);
            }
        }
        // Collections.sort is stable, so nodes with equal order keep the order the loader returned
        // them in.
        Collections.sort(nodes, new Comparator<AppModule>() {
            @Override
            public int compare(AppModule a, AppModule b) {
                return Integer.compare(orderOf(a.getClass()), orderOf(b.getClass()));
            }
        });
        for (AppModule node : nodes) {
            // Each node is told it runs in the main process, under the app's own package name.
            node.onCreate(app, app.getPackageName(), true);
            if (node instanceof EnvNode) {
                // Runs right after EnvNode's onCreate so its domain choice is replaced before any
                // later node reads the domains.
                pointAt(server);
            }
            List<Application.ActivityLifecycleCallbacks> callbacks = node.registerActivityLifecycleCallbacks();
            // A node may return null when it has no callbacks.
            if (callbacks != null) {
                for (Application.ActivityLifecycleCallbacks callback : callbacks) {
                    app.registerActivityLifecycleCallbacks(callback);
                }
            }
        }
        return nodes;
    }

    public static void pointAt(MockWebServer server) {
        String host = server.getHostName() + ":" + server.getPort();
        DomainManager.DEFAULT_SCHEMA = "http://";
        DomainManager.defaultApiDomain = host;
        DomainManager.setApiDomain("http://" + host);
        DomainManager.setH5Domain("http://" + host + "/h5/#");
        DomainManager.setConfigDomain("http://" + host);
    }

    private static int orderOf(Class<?> type) {
        // NodeOrder takes precedence over NodePriority, and a class with neither sorts last with
        // Integer.MAX_VALUE.
        NodeOrder order = type.getAnnotation(NodeOrder.class);
        if (order != null) {
            return order.order();
        }
        NodePriority priority = type.getAnnotation(NodePriority.class);
        return priority != null ? priority.priority() : Integer.MAX_VALUE;
    }

    /** Runs the main looper until the condition holds (network answers come from other threads). */
    public static void await(Condition condition) throws InterruptedException {
        // Gives up after 60 seconds; the final assertion then fails with "timed out".
        long end = System.currentTimeMillis() + 60000;
        while (!condition.holds() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            // The short sleep gives other threads time to deliver before the next check.
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.holds());
    }

    public interface Condition {
        boolean holds();
    }
}
