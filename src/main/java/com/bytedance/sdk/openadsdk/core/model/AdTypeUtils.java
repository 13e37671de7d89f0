package com.bytedance.sdk.openadsdk.core.model;

/** What kind of ad a material is. */
public final class AdTypeUtils {
    private AdTypeUtils() {
    }

    /** True when the ad's landing page lists N ads (landing_type "one_to_n"). */
    public static boolean isOneToNLandingPage(AdModel ad) {
        return ad != null && "one_to_n".equals(ad.getLandingType());
    }

    /** True when the ad is shown among others (it has a multi-ad config). */
    public static boolean isAggregate(AdModel ad) {
        return ad != null && ad.getMultiAdScene() != null;
    }

    /** True when the ad carries a conversion link to hand to the player. */
    public static boolean supportsConversionLink(AdModel ad) {
        String link = ad == null ? null : ad.getConversionLink();
        return link != null && !link.isEmpty();
    }

    public static String resolveNativeType(AdModel ad) {
        return ad == null ? null : ad.json.optString("native_type", null);
    }

    public static String resolveSubType(AdModel ad) {
        return ad == null ? null : ad.json.optString("sub_type", null);
    }
}
