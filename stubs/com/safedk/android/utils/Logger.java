// Stand-in for the com.safedk instrumentation logger (third-party, not served): a pass-through.
package com.safedk.android.utils;

public final class Logger {
    private Logger() {
    }

    public static void d(String message) {
    }
}
