// Stand-in for the com.safedk creative-info hook (third-party instrumentation, not served): a pass-through.
package com.safedk.android.analytics.brandsafety.creatives;

import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

public final class CreativeInfoManager {
    private CreativeInfoManager() {
    }

    /** Told of a resource a web view loads; records nothing here. */
    public static void onResourceLoaded(String sdkPackage, WebView view, String url) {
    }

    /** Hands back the response the web view got. */
    public static WebResourceResponse onWebViewResponse(String sdkPackage, WebView view, String url, WebResourceResponse response) {
        return response;
    }

    /** Told of a touch on an ad's view; records nothing here. */
    public static void onViewTouched(String sdkPackage, View view, MotionEvent event) {
    }

    /** Hands back the response the web view got. */
    public static WebResourceResponse onWebViewResponseWithHeaders(String sdkPackage, WebView view,
                                                                   WebResourceRequest request, WebResourceResponse response) {
        return response;
    }
}
