/*
 * Collects start-up nodes from the router's ServiceLoader when the base context is attached and
 * sorts them once. It then drives them through three steps: onBaseContextAttached, onCreate with
 * activity-callback registration, and asyncOnCreate on one background thread. The sorted list is
 * the only shared state and is read by both the main thread and that background thread, so
 * changing it through getNodes while the background pass runs would race.
 */
package cn.talrolor.container;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;

import com.sankuai.waimai.router.service.ServiceLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import cn.talrolor.container.annotation.NodeOrder;
import cn.talrolor.container.annotation.NodePriority;
import cn.talrolor.container.node.AppModule;
import cn.talrolor.container.node.NodeExtensionPoint;

/**
 * The app's Application: starts every node that the router's ServiceLoader holds, in node order.
 */
public class ContainerApplication extends Application {

    private final List<AppModule> nodes = new ArrayList<>();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Clearing first keeps a second call from adding each node twice.
        nodes.clear();
        for (NodeExtensionPoint point : ServiceLoader.load(NodeExtensionPoint.class).getAll()) {
            // Entries that implement NodeExtensionPoint without extending AppModule are skipped.
            if (point instanceof AppModule) {
                nodes.add((AppModule) point);
            }
        }
        // Collections.sort is stable, so nodes with equal order, for instance two with no
        // annotation, keep the order ServiceLoader gave them.
        Collections.sort(nodes, new Comparator<AppModule>() {
            @Override
            public int compare(AppModule a, AppModule b) {
                return Integer.compare(orderOf(a.getClass()), orderOf(b.getClass()));
            }
        });
        for (AppModule node : nodes) {
            node.onBaseContextAttached(this);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        final String processName = getCurrentProcessName();
        // Only the process named exactly like the package counts as main; one named like pkg:push
        // does not.
        final boolean isMainProcess = getPackageName().equals(processName);
        for (AppModule node : nodes) {
            node.onCreate(this, processName, isMainProcess);
            // Callbacks are registered right after each node's onCreate, in node order; a null
            // list registers nothing.
            List<ActivityLifecycleCallbacks> callbacks = node.registerActivityLifecycleCallbacks();
            if (callbacks != null) {
                for (ActivityLifecycleCallbacks callback : callbacks) {
                    registerActivityLifecycleCallbacks(callback);
                }
            }
        }
        // asyncOnCreate starts only after every onCreate has returned, and all nodes run one after
        // another on this single thread, in the same order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (AppModule node : nodes) {
                    node.asyncOnCreate(ContainerApplication.this, processName, isMainProcess);
                }
            }
        }, "node-async").start();
    }

    /** Nodes with neither annotation run after all ordered ones. */
    static int orderOf(Class<?> type) {
        // NodeOrder wins when a class has both annotations. For example, NodeOrder(1) sorts before
        // NodePriority(5), and an unannotated node gets Integer.MAX_VALUE.
        NodeOrder order = type.getAnnotation(NodeOrder.class);
        if (order != null) {
            return order.order();
        }
        NodePriority priority = type.getAnnotation(NodePriority.class);
        return priority != null ? priority.priority() : Integer.MAX_VALUE;
    }

    public List<AppModule> getNodes() {
        // Returns the live list, not a copy.
        return nodes;
    }

    private String getCurrentProcessName() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null && manager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) {
                    return info.processName;
                }
            }
        }
        // If no running process matches this pid, the package name is used, so the process is then
        // treated as main.
        return getPackageName();
    }
}
