package com.vungle.ads.internal.embeddedbrowser

/** The ad surface that a click or browser session comes from, sent as `source=<tag>`. */
class AdMetadata(private val tag: String) {
    fun tagValue(): String = tag
}
