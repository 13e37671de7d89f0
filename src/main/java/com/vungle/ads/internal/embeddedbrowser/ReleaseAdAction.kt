/*
 * A main-thread action queued by scheduleRelease that detaches an ad owner. It acts only if that
 * owner is the current one by identity: it clears ownerRef and replaces the pending and shown
 * requests with BrowserRequest.copyOf results, leaving the activity open.
 */
package com.vungle.ads.internal.embeddedbrowser

import com.vungle.ads.internal.util.VungleLogger

private const val TAG = "EmbeddedBrowser"

internal class ReleaseAdAction(private val owner: Any) : () -> Unit {
    override fun invoke() {
        if (BrowserSessionManager.ownerRef?.get() === owner) {
            BrowserSessionManager.ownerRef = null
            BrowserSessionManager.pendingBrowser =
                BrowserSessionManager.pendingBrowser?.let { BrowserRequest.copyOf(it) }
            BrowserSessionManager.activityRef?.get()?.let { activity ->
                activity.request = activity.request?.let { BrowserRequest.copyOf(it) }
            }
            VungleLogger.debug(TAG, "[release] ad released, the browser stays open")
        }
    }
}
