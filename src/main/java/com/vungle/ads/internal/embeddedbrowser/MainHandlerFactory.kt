package com.vungle.ads.internal.embeddedbrowser

import android.os.Handler
import android.os.Looper

/**
 * Creates the main-thread [Handler] behind [BrowserSessionManager.mainHandler].
 */
internal object MainHandlerFactory : () -> Handler {
    /**
     * Bound to the main looper, so anything posted through it runs on the UI thread.
     */
    override fun invoke(): Handler = Handler(Looper.getMainLooper())
}
