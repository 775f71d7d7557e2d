/*
 * A minimal AsyncTask-like base. execute hands doInBackground to a worker thread, then posts the
 * result to AppContext's Handler so onPostExecute runs there. Subclasses implement doInBackground
 * and may override onPostExecute. execute returns this for chaining, and each call runs a separate
 * job.
 */
package cn.talrolor.lib.util.task;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import cn.talrolor.lib.util.app.AppContext;

/**
 * 类似 AsyncTask 的后台任务：doInBackground 在工作线程执行，onPostExecute 在主线程回调结果
 *
 * @param <P>  参数类型
 * @param <Pr> 进度类型（未使用）
 * @param <R>  结果类型
 */
public abstract class BackgroundTask<P, Pr, R> {

    private static final AtomicInteger COUNT = new AtomicInteger();

    /**
     * Shared cached pool: threads are created on demand and reused when idle. They are named
     * BackgroundTask-1, -2 and so on, and marked daemon so they do not keep the JVM alive.
     */
    private static final Executor DEFAULT_EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "BackgroundTask-" + COUNT.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    });

    protected abstract R doInBackground(P... params);

    protected void onPostExecute(R result) {
    }

    @SafeVarargs
    public final BackgroundTask<P, Pr, R> execute(P... params) {
        return executeOnExecutor(DEFAULT_EXECUTOR, params);
    }

    @SafeVarargs
    public final BackgroundTask<P, Pr, R> executeOnExecutor(Executor executor, final P... params) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // If doInBackground throws, the exception ends this runnable on the worker thread
                // and nothing is posted, so onPostExecute never runs for that call.
                final R result = doInBackground(params);
                AppContext.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        });
        return this;
    }
}
