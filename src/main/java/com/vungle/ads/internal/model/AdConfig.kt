package com.vungle.ads.internal.model

/** The embedded-browser fields of an ad's config; null when the config leaves a field out. */
data class AdConfig(
    val storeViewPattern: String? = null,
    val appStoreUrlPattern: String? = null,
    val iiUrl: String? = null,
    val schemeWhitelist: List<String>? = null,
)
