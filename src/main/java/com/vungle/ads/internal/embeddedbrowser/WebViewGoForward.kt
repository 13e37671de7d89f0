/*
 * Function object that moves the given WebView forward one history entry.
 */
package com.vungle.ads.internal.embeddedbrowser

import android.webkit.WebView

class WebViewGoForward(private val webView: WebView) : () -> Unit {
    override fun invoke() {
        webView.goForward()
    }
}
