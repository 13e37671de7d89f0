/*
 * Static wrappers over android.util.Log. The step helpers put the step name (start, success,
 * failure, cancel, end or error) before the message and log at info or warn level. info logs the
 * message unchanged, and log writes at error level with the throwable's stack trace.
 */
package com.bytedance.sdk.openadsdk.abx.link;

import android.util.Log;

/** The dynamic-link runtime's log: a step's start, success, failure or cancel, and caught errors. */
public final class AdLog {

    /**
     * The constructor is private, so the class is used only through its static helpers.
     */
    private AdLog() {
    }

    public static void logStart(String tag, String msg) {
        Log.i(tag, "start: " + msg);
    }

    public static void logSuccess(String tag, String msg) {
        Log.i(tag, "success: " + msg);
    }

    public static void logFailure(String tag, String msg) {
        Log.w(tag, "failure: " + msg);
    }

    public static void logCancel(String tag, String msg) {
        Log.i(tag, "cancel: " + msg);
    }

    public static void logEnd(String tag, String msg) {
        Log.i(tag, "end: " + msg);
    }

    public static void logError(String tag, String msg) {
        Log.w(tag, "error: " + msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void log(String tag, String msg, Throwable throwable) {
        Log.e(tag, msg, throwable);
    }
}
