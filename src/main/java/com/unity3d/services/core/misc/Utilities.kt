package com.unity3d.services.core.misc

import com.unity3d.services.core.log.DeviceLog

object Utilities {
    /** Runs a customer's listener callback here; what it throws is logged, not passed on to the SDK. */
    @JvmStatic fun wrapCustomerListener(callback: () -> Unit) {
        try {
            callback()
        } catch (t: Throwable) {
            DeviceLog.error("Listener callback threw: $t")
        }
    }
}
