/*
 * Background work goes to one shared cached pool, while main-thread work either runs inline or is
 * posted through the main-looper Handler from AppContext.
 */
package cn.talrolor.lib.util.global;

import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import cn.talrolor.lib.util.app.AppContext;

/**
 * 线程工具：后台执行与切回主线程
 */
public final class ThreadUtils {

    private static final AtomicInteger COUNT = new AtomicInteger();

    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            // Threads are numbered ThreadUtils-1, ThreadUtils-2 and so on, and as daemon threads
            // they don't keep the JVM alive.
            Thread thread = new Thread(r, "ThreadUtils-" + COUNT.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    });

    private ThreadUtils() {
    }

    /**
     * 在后台线程执行
     */
    public static void execute(Runnable runnable) {
        // A cached pool starts a new thread whenever none is idle, so the number of concurrent
        // tasks has no upper limit.
        BACKGROUND.execute(runnable);
    }

    /**
     * 在主线程执行：已在主线程时立即执行，否则投递到主线程
     */
    public static void runOnMainThread(Runnable runnable) {
        if (isOnMainThread()) {
            // Running inline means the runnable finishes before this call returns, unlike post,
            // which always waits its turn in the queue.
            runnable.run();
        } else {
            post(runnable);
        }
    }

    public static void runOnUiThread(Runnable runnable) {
        runOnMainThread(runnable);
    }

    /**
     * 投递到主线程消息队列
     */
    public static void post(Runnable runnable) {
        AppContext.getHandler().post(runnable);
    }

    public static boolean isOnMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

}
