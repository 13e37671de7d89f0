/*
 * Collects two options through a small builder, and apply() writes them to a WebView together with
 * fixed settings. Both options default to true.
 */
package com.bytedance.sdk.component.webkit;

import android.content.Context;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

/** Applies an ad page's WebView settings: zoom, the hardware layer and the viewport. */
public final class WebViewConfigurator {
    private boolean hardwareLayer = true;
    private boolean zoomEnabled = true;

    private WebViewConfigurator() {
    }

    /** The context is the page's; the settings live on the WebView itself. */
    public static WebViewConfigurator create(Context context) {
        return new WebViewConfigurator();
    }

    public WebViewConfigurator setHardwareLayer(boolean hardwareLayer) {
        this.hardwareLayer = hardwareLayer;
        return this;
    }

    public WebViewConfigurator setZoomEnabled(boolean zoomEnabled) {
        this.zoomEnabled = zoomEnabled;
        return this;
    }

    public void apply(WebView webView) {
        // A null WebView is ignored, so apply() can safely follow getWebView() on an AdWebView
        // that has been destroyed.
        if (webView == null) {
            return;
        }
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // One flag controls both pinch-zoom support and the built-in zoom controls.
        settings.setSupportZoom(zoomEnabled);
        settings.setBuiltInZoomControls(zoomEnabled);
        // Together these lay the page out at its viewport width and then zoom out so the whole
        // page fits the view.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.setLayerType(hardwareLayer ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_NONE, null);
    }
}
