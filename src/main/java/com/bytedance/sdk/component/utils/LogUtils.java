package com.bytedance.sdk.component.utils;

import android.util.Log;

/** Logging for the SDK components. */
public final class LogUtils {

    private LogUtils() {
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg == null ? "" : msg);
    }
}
