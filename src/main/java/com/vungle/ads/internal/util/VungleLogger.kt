/*
 * Forwards to android.util.Log at one level per method: d and debug both log at debug, warning at
 * warn, and e at error.
 */
package com.vungle.ads.internal.util

import android.util.Log

object VungleLogger {
    fun d(tag: String, message: String) {
        Log.d(tag, message)
    }

    fun debug(tag: String, message: String) {
        Log.d(tag, message)
    }

    fun warning(tag: String, message: String) {
        Log.w(tag, message)
    }

    fun e(tag: String, message: String) {
        Log.e(tag, message)
    }
}
