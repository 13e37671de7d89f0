/*
 * Static helpers that forward a URL, an interactive flag or a reset to a LandingPageView; each
 * does nothing when the view is null.
 */
package com.bytedance.sdk.openadsdk.landingpage;

public final class IdleDialogActions {

    public static void loadUrl(LandingPageView landingPageView, String url) {
        if (landingPageView != null) {
            landingPageView.setCurrentUrl(url);
        }
    }

    public static void setEnabled(LandingPageView landingPageView, boolean enabled) {
        if (landingPageView != null) {
            landingPageView.setInteractive(enabled);
        }
    }

    public static void reset(LandingPageView landingPageView) {
        if (landingPageView != null) {
            landingPageView.reset();
        }
    }
}
