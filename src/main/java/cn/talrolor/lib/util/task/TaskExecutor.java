/*
 * Executor backed by a fixed-size ThreadPoolExecutor with an unbounded queue, so extra tasks wait
 * instead of spawning threads. Each instance takes a pool id for thread names such as
 * TaskExecutor-2-3. Idle threads, core ones included, exit after 60 seconds.
 */
package cn.talrolor.lib.util.task;

import android.support.annotation.NonNull;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 固定线程数的任务执行器
 */
public class TaskExecutor implements Executor {

    private static final AtomicInteger POOL_COUNT = new AtomicInteger();

    private final ThreadPoolExecutor executor;

    public TaskExecutor(int threads) {
        final int poolId = POOL_COUNT.incrementAndGet();
        // Counts below 1 are raised to 1, so new TaskExecutor(0) still runs tasks on one thread.
        int size = Math.max(threads, 1);
        executor = new ThreadPoolExecutor(size, size, 60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            private final AtomicInteger count = new AtomicInteger();

            @Override
            public Thread newThread(@NonNull Runnable r) {
                Thread thread = new Thread(r, "TaskExecutor-" + poolId + "-" + count.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        });
        // 空闲线程超时后回收
        executor.allowCoreThreadTimeOut(true);
    }

    @Override
    public void execute(@NonNull Runnable command) {
        executor.execute(command);
    }
}
