/*
 * Runs delayed tasks on one shared daemon thread: schedule() hands each task to a single-thread
 * scheduler, so tasks run one at a time and a long task holds back the ones due after it.
 */
package com.bytedance.sdk.component.adexpress.thread;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/** One background thread for delayed tasks such as render timeouts. */
public final class TimerExecutor {
    private static final ScheduledExecutorService EXECUTOR = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "timer-executor");
            // As a daemon, the thread does not keep the JVM from exiting.
            thread.setDaemon(true);
            return thread;
        }
    });

    private TimerExecutor() {
    }

    public static ScheduledFuture<?> schedule(Runnable task, long delay, TimeUnit unit) {
        return EXECUTOR.schedule(task, delay, unit);
    }
}
