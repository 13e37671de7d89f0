package com.bytedance.sdk.openadsdk.core.display.window;

import android.app.Activity;

/** Whether the activity runs in a window of its own size (multi-window). */
public final class WindowSupport {
    private WindowSupport() {
    }

    public static boolean isSupported(Activity activity) {
        return activity != null && activity.isInMultiWindowMode();
    }
}
