package com.bytedance.sdk.openadsdk.core;

import android.os.Handler;
import android.os.Looper;

/** Runs work on the main thread. */
public final class MainExecutor {
    private static volatile Handler mainHandler;

    private MainExecutor() {
    }

    /** The SDK is ready once it was given its context. */
    public static boolean isSdkReady() {
        return AdSdkContext.getContext() != null;
    }

    public static Handler getMainHandler() {
        if (mainHandler == null) {
            synchronized (MainExecutor.class) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return mainHandler;
    }
}
