package com.vungle.ads.internal.embeddedbrowser

import android.content.Context
import android.os.Handler
import com.vungle.ads.internal.util.ThreadUtil
import com.vungle.ads.internal.util.UrlUtils
import java.lang.ref.WeakReference
import java.util.concurrent.FutureTask

/**
 * Process-wide state of the embedded browser: the pending request, the shown activity,
 * the current ad owner and whether the browser is open. Opening runs on the main thread.
 */
object BrowserSessionManager {

    @JvmField
    var pendingBrowser: BrowserRequest? = null

    @JvmField
    var activityRef: WeakReference<EmbeddedBrowserActivity>? = null

    @JvmField
    var ownerRef: WeakReference<Any>? = null

    @JvmField
    var counter: Int = 0

    /**
     * Volatile so isOpen() sees the latest value from any thread.
     */
    @Volatile
    @JvmField
    var browserOpen: Boolean = false

    fun openBrowser(
        context: Context,
        policy: EmbeddedBrowserPolicy,
        source: AdMetadata,
        urlUtils: UrlUtils?,
        owner: Any?,
        url: String?,
        callback: (() -> Unit)?,
    ): Boolean = callOnMainThread(
        OpenBrowserAction(
        context = context,
        policy = policy,
        source = source,
        urlUtils = urlUtils,
        owner = owner,
        initialUrl = url,
        callback = callback,
    ))


    /**
     * Returns the pending browser request and clears it.
     */
    fun takePendingBrowser(): BrowserRequest? = pendingBrowser.also { pendingBrowser = null }

    /** Runs [ReleaseAdAction] for [owner] on the main thread. */
    fun scheduleRelease(owner: Any) {
        ThreadUtil.runOnUiThread(ReleaseAdAction(owner))
    }

    /** Runs [CleanupAction] for [owner] on the main thread. */
    fun scheduleCleanup(owner: Any) {
        ThreadUtil.runOnUiThread(CleanupAction(owner))
    }

    fun isOpen(): Boolean = browserOpen

    /** Registers [activity] as the current browser activity. */
    fun setActivity(activity: EmbeddedBrowserActivity) {
        activityRef = WeakReference(activity)
    }

    /** Clears the activity, the owner and the open flag if [activity] is the registered instance. */
    fun onActivityDestroyed(activity: EmbeddedBrowserActivity) {
        // Identity check: if a stale activity is destroyed after a newer one registered, the newer
        // session is kept.
        if (activityRef?.get() === activity) {
            activityRef = null
            ownerRef = null
            browserOpen = false
        }
    }

    /**
     * Runs [OpenBrowserAction] synchronously if already on the main
     * thread, otherwise posts it to the main thread and blocks the caller thread for the duration.
     */
    private fun callOnMainThread(action: OpenBrowserAction): Boolean {
        // Runs inline here because posting to the main thread and then blocking on get() would
        // deadlock it.
        if (ThreadUtil.isMainThread()) return action()
        val futureTask = FutureTask { action() }
        ThreadUtil.runOnUiThread(FutureTaskRunner(futureTask))
        // Blocks until the action has run. An exception from the action is rethrown here wrapped
        // in ExecutionException.
        return futureTask.get()
    }

    /**
     * Created on first access, not when the object is loaded.
     */
    val mainHandler: Handler by lazy(MainHandlerFactory)

}
