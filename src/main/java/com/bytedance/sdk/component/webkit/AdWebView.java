package com.bytedance.sdk.component.webkit;

import android.content.Context;
import android.graphics.Color;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.core.model.AdModel;

/** A FrameLayout around the WebView an ad page (end card, landing page) loads its URL in. */
public class AdWebView extends FrameLayout {

    /** What the page shows. */
    public enum WebViewType {
        ENDCARD,
        LANDING_PAGE_DIRECT
    }

    private final WebViewType type;
    private WebView webView;
    private boolean landingPage;
    private AdModel materialMeta;

    /** A transparent view lets the page's own background show through. */
    public AdWebView(Context context, boolean transparent, WebViewType type) {
        super(context);
        this.type = type;
        webView = new WebView(context);
        if (transparent) {
            webView.setBackgroundColor(Color.TRANSPARENT);
        }
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Turns on what an ad page needs: its script and DOM storage. */
    public void prepare() {
        if (webView == null) {
            return;
        }
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }

    public WebViewType getType() {
        return type;
    }

    /** Marks the view as an in-app landing page (not an end card). */
    public void setLandingPage(boolean landingPage) {
        this.landingPage = landingPage;
    }

    /** The ad (its material) the page belongs to. */
    public void setMaterialMeta(AdModel materialMeta) {
        this.materialMeta = materialMeta;
    }

    public WebView getWebView() {
        return webView;
    }

    public void loadUrl(String url) {
        if (webView != null && url != null) {
            webView.loadUrl(url);
        }
    }

    public String getUrl() {
        return webView == null ? null : webView.getUrl();
    }

    public void onPause() {
        if (webView != null) {
            webView.onPause();
        }
    }

    public void onResume() {
        if (webView != null) {
            webView.onResume();
        }
    }

    /** Removes and destroys the WebView; the view is unusable afterwards. */
    public void destroy() {
        if (webView == null) {
            return;
        }
        removeView(webView);
        webView.destroy();
        webView = null;
    }

    public void setUserAgentString(String userAgent) {
        if (webView != null) {
            webView.getSettings().setUserAgentString(userAgent);
        }
    }

    public void setMixedContentMode(int mode) {
        if (webView != null) {
            webView.getSettings().setMixedContentMode(mode);
        }
    }

    public void setDisplayZoomControls(boolean display) {
        if (webView != null) {
            webView.getSettings().setDisplayZoomControls(display);
        }
    }

    public void setDownloadListener(DownloadListener listener) {
        if (webView != null) {
            webView.setDownloadListener(listener);
        }
    }

    public void setWebViewClient(WebViewClient client) {
        if (webView != null) {
            webView.setWebViewClient(client);
        }
    }

    public void setWebChromeClient(WebChromeClient client) {
        if (webView != null) {
            webView.setWebChromeClient(client);
        }
    }
}
