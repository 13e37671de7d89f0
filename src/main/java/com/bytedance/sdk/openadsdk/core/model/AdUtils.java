package com.bytedance.sdk.openadsdk.core.model;

/** Checks on a material. */
public final class AdUtils {
    private AdUtils() {
    }

    /** True when the ad carries a playable (a non-empty playable_url). */
    public static boolean isPlayable(AdModel ad) {
        String url = ad == null ? null : ad.json.optString("playable_url", null);
        return url != null && url.length() > 0;
    }
}
