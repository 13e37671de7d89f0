// Stand-in for the com.safedk touch-detection instrumentation hook (third-party, not served): a pass-through.
package com.safedk.android.analytics.brandsafety;

import android.app.Activity;
import android.view.MotionEvent;

public final class DetectTouchUtils {
    private DetectTouchUtils() {
    }

    /** Told of each touch an ad activity dispatches; records nothing here. */
    public static void activityOnTouch(Activity activity, String sdkPackage, MotionEvent event) {
    }
}
