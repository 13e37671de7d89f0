package com.bytedance.sdk.openadsdk.monitor;

import android.util.Log;

/**
 * Reports a caught exception with the place it was caught at; never throws, so a caller can
 * report and go on.
 */
public final class ErrorReporter {

    private static final String TAG = "ErrorReporter";

    private ErrorReporter() {
    }

    public static void report(Throwable throwable, String module, String className, String method,
                              int code, String extra) {
        try {
            Log.e(TAG, "code=" + code + " " + module + " " + className + " " + method + " " + extra, throwable);
        } catch (Throwable ignored) {
            // reporting must never break its caller
        }
    }
}
