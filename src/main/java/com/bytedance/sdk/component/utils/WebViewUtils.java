package com.bytedance.sdk.component.utils;

import com.bytedance.sdk.openadsdk.core.settings.SettingsHolder;

/** WebView switches the ad server's settings hold. */
public final class WebViewUtils {
    private WebViewUtils() {
    }

    /** True when the settings turn off the SDK's own WebView configuration. */
    public static boolean shouldSkipConfig() {
        return !SettingsHolder.getInstance().isEnabled("webview_config");
    }
}
