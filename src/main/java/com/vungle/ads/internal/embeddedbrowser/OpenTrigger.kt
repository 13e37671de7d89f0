package com.vungle.ads.internal.embeddedbrowser

/** What opened a URL in an installed app, sent as `trigger=<tag>`. */
enum class OpenTrigger(private val tag: String) {
    /** The ad's click URL. */
    CLICK_URL("click_url"),

    /** A navigation inside the embedded browser. */
    NAVIGATION("navigation");

    fun tagValue(): String = tag
}
