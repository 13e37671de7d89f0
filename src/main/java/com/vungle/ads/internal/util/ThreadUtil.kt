package com.vungle.ads.internal.util

import android.os.Handler
import android.os.Looper

object ThreadUtil {

    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    fun isMainThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()

    /** Runs [block] now when on the main thread, otherwise posts it there. */
    fun runOnUiThread(block: () -> Unit) {
        if (isMainThread()) block() else mainHandler.post(Runnable(block))
    }
}
