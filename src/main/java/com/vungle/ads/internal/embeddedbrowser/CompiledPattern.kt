/*
 * Pairs an optional regex with an optional rejection reason.
 */
package com.vungle.ads.internal.embeddedbrowser

data class CompiledPattern(val regex: Regex?, val invalidReason: String?)
