package com.unity3d.ads.core.domain

import com.unity3d.services.core.misc.Utilities

/** Calls an app's callback; what the callback throws is logged and goes no further. */
class SafeCallbackInvoke {
    operator fun invoke(block: () -> Unit) = Utilities.wrapCustomerListener(block)
}
