package com.bytedance.sdk.openadsdk.flow.landingpage;

import com.bytedance.sdk.openadsdk.core.model.AdModel;

/** The landing-page type of the DSL and its target URL. */
public final class LandingPages {
    private LandingPages() {
    }

    public static boolean isLandingType(String type) {
        return "landingpage".equals(type);
    }

    public static String resolveUrl(AdModel model) {
        return model == null ? null : model.getLandingUrl();
    }
}
