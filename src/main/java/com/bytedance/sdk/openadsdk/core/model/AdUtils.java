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

    /** True when a backup (the ad's video or end card) replaces its playable if the playable fails. */
    public static boolean isBackupEnabled(AdModel ad) {
        return ad != null && ad.json.optBoolean("playable_backup");
    }

    /** A VAST ad carries its "vast" tracking data. */
    public static boolean isVastAd(AdModel ad) {
        return ad != null && ad.json.optJSONObject("vast") != null;
    }
}
