package com.unity3d.services.core.log

import android.util.Log

/** The SDK's lines in the device log. */
object DeviceLog {
    private const val TAG = "AdsSdk"

    @JvmStatic fun error(message: String) {
        Log.e(TAG, message)
    }
}
