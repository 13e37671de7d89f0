package com.bytedance.sdk.openadsdk.flow.landingpage;

import com.bytedance.sdk.openadsdk.core.model.AdModel;
import com.bytedance.sdk.openadsdk.flow.landing.AdInfoResolver;
import com.bytedance.sdk.openadsdk.flow.page.PageSourceResolver;
import com.bytedance.sdk.openadsdk.landingpage.AdInfo;

/** The landing-page type of the DSL and its target URL. */
public final class LandingPages {
    private LandingPages() {
    }

    public static boolean isLandingType(String type) {
        return "landingpage".equals(type);
    }

    /** The end card's URL when the landing page stands for the end card (as DslValidator checks), else the landing URL. */
    public static String resolveUrl(AdModel model) {
        if (AdInfoResolver.resolveSourceType(model) == AdInfo.SourceType.ENDCARD_DIRECT) {
            return PageSourceResolver.resolveSourceKey(model);
        }
        return model == null ? null : model.getLandingUrl();
    }
}
