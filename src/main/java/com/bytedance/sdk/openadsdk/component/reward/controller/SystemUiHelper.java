package com.bytedance.sdk.openadsdk.component.reward.controller;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.bytedance.sdk.openadsdk.utils.ScreenUtils;

/** The ad page's system UI: its display-cutout mode, and the status bar hidden where it may be. */
public final class SystemUiHelper {
    private static final int LANDSCAPE = 2;

    private SystemUiHelper() {
    }

    /**
     * @param immersive  hide the status and navigation bars
     * @param cutoutMode the window's layoutInDisplayCutoutMode (1: into the short edges' cutout)
     */
    public static void applyWindowFlags(Activity activity, int orientation, boolean immersive, int cutoutMode) {
        Window window = activity == null ? null : activity.getWindow();
        if (window == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            if (attributes.layoutInDisplayCutoutMode != cutoutMode) {
                attributes.layoutInDisplayCutoutMode = cutoutMode;
                window.setAttributes(attributes);
            }
        }
        if (immersive) {
            ScreenUtils.hideSystemUi(activity);
            return;
        }
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (orientation == LANDSCAPE || !ScreenUtils.isNotchScreen(activity)) {
            flags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        window.getDecorView().setSystemUiVisibility(flags);
    }
}
