package com.vungle.ads.internal.embeddedbrowser

import com.vungle.ads.internal.util.VungleLogger

private const val TAG = "EmbeddedBrowser"

/** Ends [owner]'s browser session: drops its pending request and closes its activity. */
internal class CleanupAction(private val owner: Any) : () -> Unit {
    override fun invoke() {
        // Identity check: a clean-up from an earlier owner must not close a newer owner's session.
        if (BrowserSessionManager.ownerRef?.get() !== owner) return
        BrowserSessionManager.ownerRef = null
        BrowserSessionManager.pendingBrowser = null
        val activity = BrowserSessionManager.activityRef?.get()
        // The activity's onDestroy resets the open flag; with no activity shown yet, it is reset here.
        if (activity != null) activity.finish() else BrowserSessionManager.browserOpen = false
        VungleLogger.debug(TAG, "[cleanup] ad cleaned up, the browser is closed")
    }
}
