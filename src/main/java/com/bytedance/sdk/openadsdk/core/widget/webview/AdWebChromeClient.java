package com.bytedance.sdk.openadsdk.core.widget.webview;

import android.net.Uri;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.bytedance.sdk.openadsdk.core.AdWebRenderer;
import com.bytedance.sdk.openadsdk.report.WebViewTracker;

/** The chrome client of an ad page: a script-bridge message the page sends through prompt() goes to the renderer. */
public class AdWebChromeClient extends WebChromeClient {
    private final AdWebRenderer renderer;

    public AdWebChromeClient(AdWebRenderer renderer) {
        this.renderer = renderer;
    }

    /** A landing page's chrome client: its page's tracker gets its events from the view client, none from here. */
    public AdWebChromeClient(AdWebRenderer renderer, WebViewTracker tracker) {
        this(renderer);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        if (renderer != null && message != null && renderer.handleMessage(Uri.parse(message))) {
            result.confirm("");
            return true;
        }
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }
}
