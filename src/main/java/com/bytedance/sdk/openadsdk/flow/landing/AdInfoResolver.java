/*
 * Maps a material's landing type string to an AdInfo.SourceType, and logs which source key a
 * landing page loads.
 */
package com.bytedance.sdk.openadsdk.flow.landing;

import android.util.Log;

import com.bytedance.sdk.openadsdk.core.model.AdModel;
import com.bytedance.sdk.openadsdk.landingpage.AdInfo;

/** Tells where a landing page's content comes from, from the material's landing_type. */
public final class AdInfoResolver {
    private static final String TAG = "AdInfoResolver";

    private AdInfoResolver() {
    }

    /**
     * Only the exact strings endcard_direct and no_creative_direct match, case included; a null
     * material, a null type or any other string gives UNKNOWN.
     */
    public static AdInfo.SourceType resolveSourceType(AdModel material) {
        String landingType = material == null ? null : material.getLandingType();
        if ("endcard_direct".equals(landingType)) {
            return AdInfo.SourceType.ENDCARD_DIRECT;
        }
        if ("no_creative_direct".equals(landingType)) {
            return AdInfo.SourceType.NO_CREATIVE_DIRECT;
        }
        return AdInfo.SourceType.UNKNOWN;
    }

    public static void recordPageSource(String sourceKey) {
        Log.i(TAG, "landing page source=" + sourceKey);
    }
}
