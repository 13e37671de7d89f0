package com.vungle.ads.internal.embeddedbrowser

/** Patterns used when the ad config gives none. */
object DefaultPatterns {
    /** App-store app pages on the store hosts of [EmbeddedBrowserUrls.STORE_HOSTS]. */
    val APP_STORE_URL_PATTERN =
        Regex("^https://(play\\.google\\.com/store/apps/|market\\.android\\.com/details|play\\.app\\.goo\\.gl/)")
}
