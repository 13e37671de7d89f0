package com.bytedance.sdk.openadsdk.utils;

import com.bytedance.sdk.openadsdk.core.MainExecutor;

import threads.ThreadUtils;

/** Runs work on the main thread. */
public final class MainThreadUtils {
    private MainThreadUtils() {
    }

    /** Runs the task now when on the main thread, else posts it there. */
    public static void runOnMainThread(Runnable task) {
        if (ThreadUtils.isMainThread()) {
            task.run();
        } else {
            MainExecutor.getMainHandler().post(task);
        }
    }
}
