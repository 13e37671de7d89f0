/*
 * Starts an embedded-browser session in two steps. First it records the request, its owner and an
 * open flag in BrowserSessionManager. Then it launches EmbeddedBrowserActivity, whose onCreate
 * takes that pending request. An invalid URL or a failed launch sends a fallback metric instead,
 * and a failed launch also undoes the recorded state.
 */
package com.vungle.ads.internal.embeddedbrowser

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.vungle.ads.internal.util.UrlUtils
import com.vungle.ads.internal.util.VungleLogger
import java.lang.ref.WeakReference

private const val TAG = "EmbeddedBrowser"

/**
 * Opens the embedded browser on [initialUrl] for [owner]; run on the main thread. Returns true
 * when [EmbeddedBrowserActivity] was started.
 */
internal class OpenBrowserAction(
    private val context: Context,
    private val policy: EmbeddedBrowserPolicy,
    private val source: AdMetadata,
    private val urlUtils: UrlUtils?,
    private val owner: Any?,
    private val initialUrl: String?,
    private val callback: (() -> Unit)?,
) : () -> Boolean {

    override fun invoke(): Boolean {
        if (initialUrl == null || !BrowserUrlUtils.isValidUrl(initialUrl)) {
            EmbeddedBrowserMetrics.trackFallback(source, urlUtils, "invalid_url")
            return false
        }
        EmbeddedBrowserMetrics.trackStoreRule(policy, source, urlUtils)
        // This is set before startActivity because the activity finishes at once if it finds no
        // pending request; ownerRef lets a later CleanupAction for this owner end the session.
        BrowserSessionManager.pendingBrowser = BrowserRequest(initialUrl, policy, source, urlUtils, callback)
        BrowserSessionManager.ownerRef = owner?.let { WeakReference(it) }
        BrowserSessionManager.browserOpen = true
        val intent = Intent(context, EmbeddedBrowserActivity::class.java)
        // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not
        // an Activity.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return try {
            context.startActivity(intent)
            VungleLogger.d(TAG, "browser opened on ${BrowserUrlUtils.redactUrl(initialUrl)}")
            true
        } catch (e: Exception) {
            VungleLogger.e(TAG, "browser open failed: ${e.javaClass.simpleName}")
            // These are cleared so that no stale request, owner or open flag outlives the failed
            // launch.
            BrowserSessionManager.pendingBrowser = null
            BrowserSessionManager.ownerRef = null
            BrowserSessionManager.browserOpen = false
            EmbeddedBrowserMetrics.trackFallback(source, urlUtils, "open_failed")
            false
        }
    }
}
