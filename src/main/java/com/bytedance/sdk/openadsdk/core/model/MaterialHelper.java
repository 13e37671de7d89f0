package com.bytedance.sdk.openadsdk.core.model;

import com.bytedance.sdk.openadsdk.flow.landing.AdInfoResolver;
import com.bytedance.sdk.openadsdk.landingpage.AdInfo;

/** What a material's landing page can be. */
public final class MaterialHelper {
    private MaterialHelper() {
    }

    /** True for an ad that goes straight to its landing page, and, when allowed, for one whose landing page is its end card. */
    public static boolean supportsLandingPage(AdModel ad, boolean allowEndcard) {
        AdInfo.SourceType type = AdInfoResolver.resolveSourceType(ad);
        return type == AdInfo.SourceType.NO_CREATIVE_DIRECT || allowEndcard && type == AdInfo.SourceType.ENDCARD_DIRECT;
    }
}
