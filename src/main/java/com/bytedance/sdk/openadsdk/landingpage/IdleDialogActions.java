package com.bytedance.sdk.openadsdk.landingpage;

public final class IdleDialogActions {

    public static void loadUrl(LandingPageView landingPageView, String url) {
    }

    public static void setEnabled(LandingPageView landingPageView, boolean enabled) {
    }

    public static void reset(LandingPageView landingPageView) {
    }
}
