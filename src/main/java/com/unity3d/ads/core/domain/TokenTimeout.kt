/*
 * Pairs a token timeout in milliseconds with the source it came from.
 */
package com.unity3d.ads.core.domain

data class TokenTimeout(
    val ms: Int,
    val source: TokenTimeoutSource,
)
