package com.bytedance.sdk.openadsdk.core.render.window;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * The square-window mode: on a window no longer than 4:3 (a tablet, an unfolded foldable) the ad
 * page shows in a centred square instead of filling the window.
 */
public final class SquareWindowHelper {
    private static final int LANDSCAPE = 2;

    private SquareWindowHelper() {
    }

    public static boolean isSquareMode(Activity activity) {
        if (activity == null) {
            return false;
        }
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        int longSide = Math.max(dm.widthPixels, dm.heightPixels);
        int shortSide = Math.min(dm.widthPixels, dm.heightPixels);
        return shortSide > 0 && longSide * 3 <= shortSide * 4;
    }

    /** The page size in dp while the window isn't laid out: the screen in that orientation, less the status bar. */
    public static float[] getFallbackSize(Activity activity, int statusBarDp, int orientation) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        float longSide = Math.max(dm.widthPixels, dm.heightPixels) / dm.density;
        float shortSide = Math.min(dm.widthPixels, dm.heightPixels) / dm.density;
        return orientation == LANDSCAPE
                ? new float[]{longSide, shortSide - statusBarDp}
                : new float[]{shortSide, longSide - statusBarDp};
    }
}
