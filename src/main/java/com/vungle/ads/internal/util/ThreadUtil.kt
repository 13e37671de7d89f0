package com.vungle.ads.internal.util

import android.os.Looper
import com.vungle.ads.internal.embeddedbrowser.BrowserSessionManager

object ThreadUtil {

    fun isMainThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()

    /** Runs [block] now when on the main thread, otherwise posts it there. */
    fun runOnUiThread(block: () -> Unit) {
        if (isMainThread()) block() else BrowserSessionManager.mainHandler.post(Runnable(block))
    }
}
