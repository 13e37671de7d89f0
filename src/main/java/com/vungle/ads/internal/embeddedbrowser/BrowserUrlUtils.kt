/*
 * Stateless URL helpers for the embedded browser: equality after normalization, about:blank
 * detection, http/https validation, log redaction and classification under an
 * EmbeddedBrowserPolicy. checkUrl combines isAboutBlank and isValidUrl (built on checkUrlError)
 * with the policy's patterns, and urlsMatch relies on normalizeUrl.
 */
package com.vungle.ads.internal.embeddedbrowser

import java.net.URI

object BrowserUrlUtils {

    private const val ABOUT_BLANK = "about:blank"

    private const val CHECK_URL_ERROR_NULL_OR_EMPTY = 1
    private const val CHECK_URL_ERROR_RESOLVE_EXCEPTION = 2
    private const val CHECK_URL_ERROR_BAD_SCHEME = 3

    /**
     * True when [first] and [second] are equal or normalize to the same URL.
     */
    fun urlsMatch(first: String?, second: String?): Boolean {
        if (first == null || second == null) return false
        if (first == second) return true
        val na = normalizeUrl(first) ?: return false
        val nb = normalizeUrl(second) ?: return false
        return na == nb
    }

    /**
     * Case-insensitive prefix that must end the string or be followed by '#' or '?', so
     * "ABOUT:BLANK#top" is true and "about:blankx" is false.
     */
    fun isAboutBlank(url: String): Boolean =
        url.startsWith(ABOUT_BLANK, ignoreCase = true) &&
        (url.length == ABOUT_BLANK.length || url[ABOUT_BLANK.length].let {
            it == '#' || it == '?'
        })

    fun isValidUrl(url: String?): Boolean = checkUrlError(url) == 0

    /**
     * Returns 0 on success, and isValidUrl only compares against 0; a URL with no host such as
     * "http:foo" also yields the resolve-exception code.
     */
    private fun checkUrlError(url: String?): Int {
        if (url.isNullOrEmpty()) return CHECK_URL_ERROR_NULL_OR_EMPTY
        val uri = runCatching { URI(url) }.getOrNull() ?: return CHECK_URL_ERROR_RESOLVE_EXCEPTION
        val scheme = uri.scheme?.lowercase()
        if (scheme != "http" && scheme != "https") return CHECK_URL_ERROR_BAD_SCHEME
        if (uri.host.isNullOrEmpty()) return CHECK_URL_ERROR_RESOLVE_EXCEPTION
        return 0
    }

    /**
     * Redact a URL for logging. For URLs with `://` keeps the scheme and the authority without
     * user info; otherwise keeps the scheme followed by `<redacted>`. Path, query string and
     * fragment are never kept.
     */
    fun redactUrl(url: String?): String = when {
        url == null -> "null"
        url == "about:blank" -> url
        // With no "://", for example "tel:123" gives "tel:<redacted>"; with no colon at all,
        // substringBefore returns the whole string, so "foo" gives "foo:<redacted>".
        !url.contains("://") -> {
            val scheme = url.substringBefore(':')
            "$scheme:<redacted>"
        }
        else -> {
            val scheme = url.substringBefore("://")
            val afterScheme = url.substringAfter("://")
            val authority = afterScheme
                .substringBefore('/')
                .substringBefore('?')
                .substringBefore('#')
                .substringAfter('@')
            "$scheme://$authority"
        }
    }

    private fun normalizeUrl(url: String): String? =
        try {
            val uri = URI(url).normalize()
            val scheme = uri.scheme?.lowercase()
            val host = uri.host?.lowercase()
            val isDefaultPort = (scheme == "https" && uri.port == 443) || (scheme == "http" && uri.port == 80)
            val port = if (uri.port != -1 && !isDefaultPort) ":${uri.port}" else ""
            val path = uri.path.orEmpty().trimEnd('/')
            val query = uri.query?.let { "?$it" } ?: ""
            // A URL with no host (mailto:, tel:, about:) is unparsable here.
            "$scheme://$host$port$path$query".takeIf { host != null }
        } catch (_: Exception) {
            null
        }

    /**
     * Classifies [url] under [policy].
     */
    fun checkUrl(
        url: String,
        policy: EmbeddedBrowserPolicy,
    ): UrlCheckResult = when {
        isAboutBlank(url) -> Unhandled
        !isValidUrl(url) -> InvalidUrl
        policy.storeViewPattern?.containsMatchIn(url) == true -> Handled
        // With a store-view pattern set but not matching, the app-store pattern is never
        // consulted.
        policy.storeViewPattern != null -> Unhandled
        policy.appStoreUrlPattern?.containsMatchIn(url) == true -> Handled
        else -> Unhandled
    }

}
