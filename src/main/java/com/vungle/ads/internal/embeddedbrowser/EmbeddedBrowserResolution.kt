package com.vungle.ads.internal.embeddedbrowser

/** Whether an ad click may use the embedded browser, and with which policy. */
sealed class EmbeddedBrowserResolution {
    /** The ad's web view is not known, so nothing is counted. */
    object UnknownWebView : EmbeddedBrowserResolution()

    /** The ad's config turns the embedded browser off. */
    object DisabledConfig : EmbeddedBrowserResolution()

    /** The ad's browser config could not be read; [reason] says why. */
    class InvalidIndex(val reason: String) : EmbeddedBrowserResolution()

    class Valid(val policy: EmbeddedBrowserPolicy) : EmbeddedBrowserResolution()
}
