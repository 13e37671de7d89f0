package com.bytedance.sdk.openadsdk.utils;

import com.bytedance.sdk.openadsdk.core.model.AdModel;

/** Hooks the ad's URLs before a show; this build has no URL rewriting. */
public final class UrlInterceptor {
    private UrlInterceptor() {
    }

    public static void intercept(AdModel ad) {
    }
}
