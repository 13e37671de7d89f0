package com.vungle.ads.internal.embeddedbrowser

/** () -> Unit callback that finishes an [EmbeddedBrowserActivity]. */
class ActivityFinisher(private val activity: EmbeddedBrowserActivity) : () -> Unit {
    /**
     * Acts on the activity given at construction, which this callback keeps referenced.
     */
    override fun invoke() {
        activity.finish()
    }
}
