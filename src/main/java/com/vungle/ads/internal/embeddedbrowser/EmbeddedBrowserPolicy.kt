package com.vungle.ads.internal.embeddedbrowser

/**
 * Embedded browser settings built from [AdConfig] by [PolicyFactory].
 *
 * @property storeViewPattern compiled store-view pattern, or null when unset or rejected.
 * @property iiUrl                II target URL, or null when unset or empty.
 * @property storeViewPatternInvalid reason set when the configured pattern was rejected:
 *   "over_length" or "invalid_regex"; null when unset or the pattern compiled fine.
 * @property schemeWhitelist trimmed, lower-cased schemes.
 * @property appStoreUrlPattern app-store URL pattern, set only when no store-view pattern was
 *   compiled or rejected.
 */
data class EmbeddedBrowserPolicy(
    val storeViewPattern: Regex?,
    val iiUrl: String?,
    val storeViewPatternInvalid: String?,
    val schemeWhitelist: Set<String>,
    val appStoreUrlPattern: Regex?,
)
