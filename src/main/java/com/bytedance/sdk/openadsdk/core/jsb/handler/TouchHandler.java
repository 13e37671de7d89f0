package com.bytedance.sdk.openadsdk.core.jsb.handler;

import com.bytedance.sdk.component.webkit.AdWebView;

/** The touch side of a page's script bridge: the web view whose touches the bridge reads. */
public class TouchHandler {
    private final AdWebView webView;

    public TouchHandler(AdWebView webView) {
        this.webView = webView;
    }
}
