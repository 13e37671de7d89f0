// Stand-in for the com.safedk brand-safety instrumentation hook (third-party, not served): a pass-through.
package com.safedk.android.analytics.brandsafety;

import android.content.Intent;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

public final class BrandSafetyUtils {
    private BrandSafetyUtils() {
    }

    /** Told of an ad click's intent before it starts; records nothing here. */
    public static void detectAdClick(Intent intent, String sdkPackage) {
    }

    /** Told of a web view's page start, errors and URL overrides; records nothing here. */
    public static void onWebViewPageStarted(String sdkPackage, WebView view, String url) {
    }

    public static void onWebViewReceivedError(String sdkPackage, WebView view, int errorCode, String description, String failingUrl) {
    }

    public static void onWebViewReceivedError(String sdkPackage, WebView view, WebResourceRequest request, WebResourceError error) {
    }

    public static void onShouldOverrideUrlLoading(String sdkPackage, WebView view, String url, boolean overridden) {
    }
}
