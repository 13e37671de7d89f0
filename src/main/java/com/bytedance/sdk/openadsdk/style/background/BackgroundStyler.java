package com.bytedance.sdk.openadsdk.style.background;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

/** The background colour of a full-screen ad page. */
public final class BackgroundStyler {
    private BackgroundStyler() {
    }

    /** The colour for the request; a full-screen ad page is black. */
    public static String resolveColor(String reqId) {
        return "#000000";
    }

    public static void apply(Activity activity, View root, String color) {
        if (root == null || TextUtils.isEmpty(color)) {
            return;
        }
        try {
            root.setBackgroundColor(Color.parseColor(color));
        } catch (IllegalArgumentException ignored) {
            root.setBackgroundColor(Color.BLACK);
        }
    }
}
