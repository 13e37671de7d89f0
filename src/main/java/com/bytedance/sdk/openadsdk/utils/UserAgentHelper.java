package com.bytedance.sdk.openadsdk.utils;

import android.webkit.WebView;

/** The user agent an ad page is loaded with: the WebView's own, with the SDK version added. */
public final class UserAgentHelper {
    private UserAgentHelper() {
    }

    public static String buildUserAgent(WebView webView, int sdkVersion) {
        String base = webView == null ? null : webView.getSettings().getUserAgentString();
        return (base == null ? "" : base + " ") + "sdk_version/" + sdkVersion;
    }
}
