package com.bytedance.sdk.openadsdk.core.jsb.handler;

import android.content.Intent;
import android.net.Uri;

import com.bytedance.sdk.component.webkit.AdWebView;
import com.bytedance.sdk.openadsdk.monitor.ErrorReporter;

/** Opens the URL a page's script clicks through to, from the page's web view. */
public class JsClickHandler {
    private final AdWebView webView;

    public JsClickHandler(AdWebView webView) {
        this.webView = webView;
    }

    /** False when there is no URL, no view, or no app that opens it. */
    public boolean open(String url) {
        if (webView == null || url == null || url.isEmpty()) {
            return false;
        }
        try {
            webView.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        } catch (Exception e) {
            ErrorReporter.report(e, "", "", "", 0, url);
            return false;
        }
    }
}
