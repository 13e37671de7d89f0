/*
 * Combines launch flags into one integer mask for an SDK level.
 */
@file:JvmName("OpenUrlWithFlagsKt")

package com.unity3d.ads.core.domain

// Flags removed from the combined mask
private val GRANT_FLAGS = 195

/**
 * An empty list gives 0, and any flag with minSdk above sdk gives null. Otherwise the values are
 * ORed together and the GRANT_FLAGS bits are cleared. A result of 0 becomes null, unlike the
 * empty-list case.
 */
fun List<LaunchFlag>.maskFor(sdk: Int): Int? = when {
    isEmpty() -> 0
    any { it.minSdk > sdk } -> null
    else -> fold(0) { combined, flag -> combined or flag.value }
        .and(GRANT_FLAGS.inv())
        .takeUnless { it == 0 }
}
