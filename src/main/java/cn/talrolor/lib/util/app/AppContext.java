package cn.talrolor.lib.util.app;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

import cn.talrolor.lib.util.activity.ActivityStack;

/**
 * 全局 Application 与主线程 Handler。
 * The Application is read from ActivityThread.currentApplication(), so no caller has to set it.
 * It is null only while Application.attachBaseContext runs (before the framework records it).
 */
public final class AppContext {

    private static Method currentApplication;
    private static Handler mainHandler;
    /** The Application whose activity lifecycle ActivityStack already tracks. */
    private static Application trackedApplication;

    static {
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            currentApplication = activityThread.getMethod("currentApplication");
        } catch (Exception e) {
            currentApplication = null;
        }
    }

    private AppContext() {
    }

    public static Application get() {
        Application application = null;
        if (currentApplication != null) {
            try {
                application = (Application) currentApplication.invoke(null);
            } catch (Exception e) {
                application = null;
            }
        }
        if (application != null && application != trackedApplication) {
            // 首次拿到 Application 时，让 ActivityStack 跟踪 Activity 的生命周期
            synchronized (AppContext.class) {
                if (application != trackedApplication) {
                    trackedApplication = application;
                    application.registerActivityLifecycleCallbacks(ActivityStack.getInstance().getLifecycleCallbacks());
                }
            }
        }
        return application;
    }

    public static Application getContext() {
        return get();
    }

    public static Application getApplication() {
        return get();
    }

    /**
     * 主线程 Handler
     */
    public static Handler getHandler() {
        Looper mainLooper = Looper.getMainLooper();
        Handler handler = mainHandler;
        if (handler == null || handler.getLooper() != mainLooper) {
            handler = new Handler(mainLooper);
            mainHandler = handler;
        }
        return handler;
    }

    public static Handler getMainHandler() {
        return getHandler();
    }
}
