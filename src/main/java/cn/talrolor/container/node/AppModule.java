package cn.talrolor.container.node;

import android.app.Application;

import java.util.List;

/**
 * A start-up node. The container calls each step for every node, in node order.
 */
public abstract class AppModule implements NodeExtensionPoint {

    public void onBaseContextAttached(Application application) {
    }

    public void onCreate(Application application, String processName, boolean isMainProcess) {
    }

    /** Runs off the main thread, after onCreate. */
    public void asyncOnCreate(Application application, String processName, boolean isMainProcess) {
    }

    public List<Application.ActivityLifecycleCallbacks> registerActivityLifecycleCallbacks() {
        return null;
    }
}
