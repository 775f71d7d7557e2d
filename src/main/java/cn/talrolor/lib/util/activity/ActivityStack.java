/*
 * Keeps a list of live activities fed by lifecycle callbacks: onActivityCreated pushes and
 * onActivityDestroyed removes, so the last element is the newest undestroyed activity. Every read
 * and write locks the list, because callers may query from any thread while the callbacks arrive
 * on the main thread. The finish methods take activities out of the list under the lock and call
 * finish() outside it.
 */
package cn.talrolor.lib.util.activity;

import android.app.Activity;
import android.app.Application;
import android.content.ContextWrapper;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import cn.talrolor.lib.util.app.AppContext;

/**
 * Activity 栈：按创建顺序记录未销毁的 Activity，最后创建的在栈顶。
 * AppContext registers the lifecycle callbacks on the Application the first time it is read;
 * getInstance() reads it, so tracking starts whichever of the two is used first.
 */
public final class ActivityStack {

    private static final ActivityStack INSTANCE = new ActivityStack();

    private final LinkedList<Activity> activities = new LinkedList<>();

    private final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new SimpleActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            push(activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            remove(activity);
        }
    };

    private ActivityStack() {
    }

    public static ActivityStack getInstance() {
        // Reading AppContext registers lifecycleCallbacks on the current Application if that
        // hasn't happened yet; while the Application is still null, registration waits for a later
        // call. AppContext marks the Application as tracked before it calls back into getInstance,
        // so this nested call doesn't register a second time.
        AppContext.get();
        return INSTANCE;
    }

    public Application.ActivityLifecycleCallbacks getLifecycleCallbacks() {
        return lifecycleCallbacks;
    }

    private void push(Activity activity) {
        synchronized (activities) {
            // Removing first keeps each activity in the list at most once, so a repeated create
            // moves it to the top instead of duplicating it.
            activities.remove(activity);
            activities.addLast(activity);
        }
    }

    private void remove(Activity activity) {
        synchronized (activities) {
            activities.remove(activity);
        }
    }

    /**
     * 栈顶 Activity，没有时返回 null
     */
    public Activity getTopActivity() {
        synchronized (activities) {
            return activities.isEmpty() ? null : activities.getLast();
        }
    }

    public Activity getCurrentActivity() {
        return getTopActivity();
    }

    public Activity currentActivity() {
        return getTopActivity();
    }

    public ContextWrapper getCurrentContext() {
        return getTopActivity();
    }

    /**
     * 关闭并移出栈顶 Activity
     */
    public void popActivity() {
        Activity activity;
        synchronized (activities) {
            // The activity leaves the list here, so its later onActivityDestroyed finds nothing to
            // remove.
            activity = activities.isEmpty() ? null : activities.removeLast();
        }
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    public void finishTopActivity() {
        popActivity();
    }

    /**
     * 关闭所有 Activity
     */
    public void finishAll() {
        List<Activity> copy;
        synchronized (activities) {
            // Copying and clearing under the lock lets finish() run without holding it; activities
            // are finished bottom to top.
            copy = new ArrayList<>(activities);
            activities.clear();
        }
        for (Activity activity : copy) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    public void finishAllActivities() {
        finishAll();
    }

    /**
     * 退出应用：关闭所有 Activity 并结束进程
     */
    public void exitApp() {
        finishAll();
        // finish() only asks each activity to close, and the process is killed right after.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * 栈中属于给定类型的 Activity，自底向上
     */
    @SuppressWarnings("unchecked")
    public <T extends Activity> List<T> getActivities(Class<T> type) {
        List<T> result = new ArrayList<>();
        synchronized (activities) {
            for (Activity activity : activities) {
                if (type.isInstance(activity)) {
                    result.add((T) activity);
                }
            }
        }
        return result;
    }

    public boolean isEmpty() {
        synchronized (activities) {
            return activities.isEmpty();
        }
    }

    public int size() {
        synchronized (activities) {
            return activities.size();
        }
    }
}
