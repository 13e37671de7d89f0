/*
 * Function object that moves the given WebView back one history entry.
 */
package com.vungle.ads.internal.embeddedbrowser

import android.webkit.WebView

class WebViewGoBack(private val webView: WebView) : () -> Unit {
    override fun invoke() {
        webView.goBack()
    }
}
