/*
 * Function object that creates a plain WebView from the given Context.
 */
package com.vungle.ads.internal.embeddedbrowser

import android.content.Context
import android.webkit.WebView

object WebViewCreator : (Context) -> WebView {

    override fun invoke(context: Context): WebView {
        return WebView(context)
    }
}
