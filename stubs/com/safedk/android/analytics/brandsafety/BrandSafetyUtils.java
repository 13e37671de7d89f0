// Stand-in for SafeDK's brand-safety instrumentation hook (third-party, not served): a pass-through.
package com.safedk.android.analytics.brandsafety;

import android.content.Intent;

public final class BrandSafetyUtils {
    private BrandSafetyUtils() {
    }

    /** Told of an ad click's intent before it starts; records nothing here. */
    public static void detectAdClick(Intent intent, String sdkPackage) {
    }
}
