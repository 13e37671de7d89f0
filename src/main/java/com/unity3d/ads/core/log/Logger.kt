package com.unity3d.ads.core.log

import android.util.Log

/** Writes the SDK's errors to the device log. */
class Logger(private val tag: String = "AdsSdk") {
    fun error(message: String, throwable: Throwable) {
        Log.e(tag, message, throwable)
    }
}
