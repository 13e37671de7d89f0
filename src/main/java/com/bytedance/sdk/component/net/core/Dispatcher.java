/*
 * Tracks the calls that are queued or running and runs enqueued calls on a fixed pool of four
 * daemon threads. Call.execute() only registers and unregisters itself here. enqueue() moves a
 * call from queued to running on a worker, sends it there and delivers the callback on that worker
 * thread. This object's lock guards both lists.
 */
package com.bytedance.sdk.component.net.core;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/** Runs enqueued calls on a few worker threads and keeps the running and queued calls. */
public final class Dispatcher {
    private static final int MAX_REQUESTS = 4;

    private final List<Call> running = new ArrayList<>();
    private final List<Call> queued = new ArrayList<>();
    private final ExecutorService executor = Executors.newFixedThreadPool(MAX_REQUESTS, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "net-dispatcher");
            thread.setDaemon(true);
            return thread;
        }
    });

    public synchronized List<Call> runningCalls() {
        // Returns a copy taken under the lock, so callers can iterate over it while calls start
        // and finish.
        return new ArrayList<>(running);
    }

    public synchronized List<Call> queuedCalls() {
        return new ArrayList<>(queued);
    }

    synchronized void executed(Call call) {
        running.add(call);
    }

    synchronized void finished(Call call) {
        running.remove(call);
    }

    void enqueue(final Call call, final Callback callback) {
        synchronized (this) {
            queued.add(call);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The move from queued to running happens in one locked step, so a snapshot never
                // sees the call in both lists or in neither.
                synchronized (Dispatcher.this) {
                    queued.remove(call);
                    running.add(call);
                }
                try {
                    callback.onResponse(call, call.send());
                } catch (IOException e) {
                    callback.onFailure(call, e);
                } finally {
                    finished(call);
                }
            }
        });
    }
}
