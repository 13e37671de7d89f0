package com.vungle.ads.internal.embeddedbrowser

import com.vungle.ads.internal.util.UrlUtils

/**
 * One browser session: the URL to show, its policy and ad, and [callback], run when a navigation
 * leaves the application.
 */
data class BrowserRequest(
    val url: String,
    val policy: EmbeddedBrowserPolicy,
    val source: AdMetadata,
    val urlUtils: UrlUtils?,
    val callback: (() -> Unit)?,
) {
    companion object {
        /** A copy that no longer calls back into the released ad. */
        fun copyOf(request: BrowserRequest): BrowserRequest = request.copy(callback = null)
    }
}
