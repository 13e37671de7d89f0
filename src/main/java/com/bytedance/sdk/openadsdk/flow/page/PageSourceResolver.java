package com.bytedance.sdk.openadsdk.flow.page;

import com.bytedance.sdk.openadsdk.core.model.AdModel;

/** The key (URL) an end-card-direct landing page loads: the material's own end card URL. */
public final class PageSourceResolver {
    private PageSourceResolver() {
    }

    public static String resolveSourceKey(AdModel material) {
        return material == null ? null : material.getEndcardUrl();
    }
}
