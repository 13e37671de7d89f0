package com.unity3d.ads.core.domain.capability

/**
 * Returns true when [className] can be loaded, without being initialized, by the
 * class loader of [CapabilitiesChecker]; any failure while loading it yields false.
 */
internal fun isClassResolvable(className: String): Boolean =
    runCatching {
        // initialize=false loads the class without running its static initializers.
        Class.forName(className, /* initialize= */ false, CapabilitiesChecker::class.java.classLoader)
    }.isSuccess
