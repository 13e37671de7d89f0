package com.bytedance.sdk.openadsdk.core.widget.webview;

import android.net.Uri;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.bytedance.sdk.openadsdk.core.AdWebRenderer;

/** The chrome client of an ad page: a script-bridge message the page sends through prompt() goes to the renderer. */
public class AdWebChromeClient extends WebChromeClient {
    private final AdWebRenderer renderer;

    public AdWebChromeClient(AdWebRenderer renderer) {
        this.renderer = renderer;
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
