package com.unity3d.ads.core.domain

/**
 * value is OR'd into a mask by maskFor. A minSdk above the device level makes maskFor return null.
 */
data class LaunchFlag(
    val value: Int,
    /** Lowest SDK level where this flag is supported */
    val minSdk: Int
)
