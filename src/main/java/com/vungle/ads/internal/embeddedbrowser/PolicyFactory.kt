/*
 * Turns AdConfig browser fields into an EmbeddedBrowserPolicy, or null when all four are null. The
 * store-view pattern is length-checked and compiled, and a rejection is recorded as a reason
 * string. The app-store pattern is only resolved when no store-view pattern was compiled or
 * rejected, and its failures are dropped without a reason. The schemes are trimmed, lower-cased
 * and de-duplicated.
 */
package com.vungle.ads.internal.embeddedbrowser

import com.vungle.ads.internal.model.AdConfig
import com.vungle.ads.internal.util.VungleLogger

/**
 * Builds an [EmbeddedBrowserPolicy] from [AdConfig]; returns null when the config sets none of
 * the browser fields.
 */
object PolicyFactory {

    private const val TAG = "EmbeddedBrowserPolicy"
    private const val MAX_PATTERN_LEN = 2048
    private const val REASON_OVER_LENGTH = "over_length"
    private const val REASON_INVALID_REGEX = "invalid_regex"

    fun createPolicy(config: AdConfig): EmbeddedBrowserPolicy? {
        val storePattern = config.storeViewPattern
        // Empty strings count as set, so a config with only iiUrl = "" still yields a policy, with
        // iiUrl null.
        val hasSignificantData = storePattern != null ||
            config.appStoreUrlPattern != null ||
            config.iiUrl != null ||
            config.schemeWhitelist != null
        if (!hasSignificantData) {
            return null
        }

        var compiled: Regex? = null
        var reason: String? = null
        // An empty store pattern is treated like an unset one: no compile and no reason.
        if (!storePattern.isNullOrEmpty()) {
            // A 2049-character pattern is rejected as over_length without being compiled; 2048
            // characters is accepted.
            if (storePattern.length > MAX_PATTERN_LEN) {
                VungleLogger.warning(
                    TAG,
                    "store pattern too long (${storePattern.length}), pattern dropped"
                )
                reason = REASON_OVER_LENGTH
            } else try {
                compiled = Regex(storePattern)
            } catch (_: Exception) {
                VungleLogger.warning(TAG, "invalid store pattern, pattern dropped")
                reason = REASON_INVALID_REGEX
            }
        }

        val appStore = config.appStoreUrlPattern
        // A null app-store config falls back to the default pattern, an empty one disables it, and
        // an overlong or invalid one becomes null.
        val appStoreRegex = if (compiled == null && reason == null) {
            when {
                appStore == null -> DefaultPatterns.APP_STORE_URL_PATTERN
                appStore.isEmpty() -> null
                appStore.length <= MAX_PATTERN_LEN ->
                    runCatching { Regex(appStore) }.getOrNull()
                else -> null
            }
        } else null

        return EmbeddedBrowserPolicy(
            storeViewPattern = compiled,
            iiUrl = config.iiUrl?.takeIf { it.isNotEmpty() },
            storeViewPatternInvalid = reason,
            schemeWhitelist = (config.schemeWhitelist ?: emptyList())
                .map { it.trim().lowercase() }
                .toSet(),
            appStoreUrlPattern = appStoreRegex,
        )
    }

}
