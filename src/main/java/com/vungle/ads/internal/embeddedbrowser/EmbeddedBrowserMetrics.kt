package com.vungle.ads.internal.embeddedbrowser

import com.vungle.ads.internal.AnalyticsClient
import com.vungle.ads.internal.InlineInstallMetric
import com.vungle.ads.internal.SessionDurationTimer
import com.vungle.ads.internal.protos.Sdk.SDKError
import com.vungle.ads.internal.protos.Sdk.SDKMetric.SDKMetricType
import com.vungle.ads.internal.util.UrlUtils

/**
 * Tracks the SDK metrics and errors emitted by the embedded browser. Every detail starts
 * with `source=<surface>` via [buildMetricDetail].
 */
internal object EmbeddedBrowserMetrics {

    // --- Counters -----------------------------------------------------------------------------

    /** Emits a counter metric tagged with the resolved `source` surface. */
    fun trackMetric(type: SDKMetricType, source: AdMetadata, urlUtils: UrlUtils?) {
        // A null extraDetail leaves the detail as just source=<tag>.
        trackMetricWithDetail(type, source, urlUtils, extraDetail = null)
    }

    /** Emits a counter metric with the `source` prefix plus an optional `extraDetail` suffix. */
    fun trackMetricWithDetail(
        type: SDKMetricType,
        source: AdMetadata,
        urlUtils: UrlUtils?,
        extraDetail: String?,
    ) {
        AnalyticsClient.logMetric(
            InlineInstallMetric(type),
            urlUtils,
            buildMetricDetail(source, extraDetail)
        )
    }

    /** Emits [metric] with the `source` prefix plus the `detail` suffix. */
    fun trackAnalyticsMetric(
        metric: SessionDurationTimer,
        source: AdMetadata,
        urlUtils: UrlUtils?,
        detail: String,
    ) {
        AnalyticsClient.logMetric(
            metric,
            urlUtils,
            buildMetricDetail(source, detail)
        )
    }

    /** Emits an error for [reason] with the `source` prefix plus the `detail` suffix. */
    fun trackError(
        reason: SDKError.Reason,
        source: AdMetadata,
        urlUtils: UrlUtils?,
        detail: String,
    ) {
        // logError takes the detail before urlUtils, unlike logMetric.
        AnalyticsClient.logError(reason, buildMetricDetail(source, detail), urlUtils)
    }

    /** embedded_browser_app_opened{source,trigger} — a URL was opened in an installed app. */
    fun trackAppOpened(source: AdMetadata, urlUtils: UrlUtils?, trigger: OpenTrigger) {
        // The detail reads "source=<tag>;trigger=<value>".
        trackMetricWithDetail(
            SDKMetricType.EMBEDDED_BROWSER_APP_OPENED,
            source,
            urlUtils,
            "trigger=${trigger.tagValue()}"
        )
    }

    /** embedded_browser_download_blocked{source} — a download was blocked. */
    fun trackDownloadBlocked(source: AdMetadata, urlUtils: UrlUtils?) {
        trackMetricWithDetail(
            SDKMetricType.EMBEDDED_BROWSER_DOWNLOAD_BLOCKED,
            source,
            urlUtils,
            null
        )
    }

    /** embedded_browser_fall_back{source,reason} — the embedded browser was not used. */
    fun trackFallback(source: AdMetadata, urlUtils: UrlUtils?, reason: String) {
        trackMetricWithDetail(
            SDKMetricType.EMBEDDED_BROWSER_FALLBACK,
            source,
            urlUtils,
            "reason=$reason"
        )
    }

    // --- Resolution ---------------------------------------------------------------------------

    /**
     * Resolves a request into an [EmbeddedBrowserPolicy], emitting the request + fall_back
     * metrics:
     *  - UnknownWebView: no metrics, null.
     *  - DisabledConfig: request + fall_back `reason=disabled_config`, null.
     *  - InvalidIndex: request + `EMBEDDED_BROWSER_INVALID_INDEX` error carrying the reason +
     *    fall_back `reason=invalid_index`, null.
     *  - Valid: request, the policy.
     */
    fun resolveRequest(
        resolution: EmbeddedBrowserResolution,
        source: AdMetadata,
        urlUtils: UrlUtils?,
    ): EmbeddedBrowserPolicy? = when (resolution) {
        // Unlike every other case, not even the request metric is emitted here.
        EmbeddedBrowserResolution.UnknownWebView -> null
        EmbeddedBrowserResolution.DisabledConfig -> {
            // Each counted request that is not Valid is paired with exactly one fall_back, emitted
            // after it.
            trackMetric(SDKMetricType.EMBEDDED_BROWSER_REQUEST, source, urlUtils)
            trackFallback(source, urlUtils, "disabled_config")
            null
        }
        is EmbeddedBrowserResolution.InvalidIndex -> {
            trackMetric(SDKMetricType.EMBEDDED_BROWSER_REQUEST, source, urlUtils)
            // The error carries the specific invalid-index reason. The fall_back that follows only
            // says invalid_index.
            trackError(
                SDKError.Reason.EMBEDDED_BROWSER_INVALID_INDEX, source, urlUtils,
                "reason=${resolution.reason}"
            )
            trackFallback(source, urlUtils, "invalid_index")
            null
        }
        is EmbeddedBrowserResolution.Valid -> {
            trackMetric(SDKMetricType.EMBEDDED_BROWSER_REQUEST, source, urlUtils)
            // A Valid resolution emits the request only, with no fall_back.
            resolution.policy
        }
    }

    // --- Store rule ---------------------------------------------------------------------------

    /**
     * Validates the store rule, emitting ONE `INVALID_STORE_RULE` error whose detail is
     * `mode=inline_install` plus a `reason`:
     *  - `invalid_pattern`: the store_view pattern was set but did not compile.
     *  - `missing_ii_url`: the store_view pattern was set but `ii_url` is absent.
     * No-op otherwise.
     */
    fun trackStoreRule(
        policy: EmbeddedBrowserPolicy,
        source: AdMetadata,
        urlUtils: UrlUtils?,
    ) {
        // invalid_pattern is checked first, so at most one error is emitted even when ii_url is
        // also missing.
        val reason = when {
            policy.storeViewPatternInvalid != null -> "invalid_pattern"
            // With no store_view pattern, a missing ii_url is not an error.
            policy.storeViewPattern != null && policy.iiUrl == null -> "missing_ii_url"
            else -> return
        }
        trackError(
            SDKError.Reason.EMBEDDED_BROWSER_INVALID_STORE_RULE, source, urlUtils,
            "mode=inline_install;reason=$reason"
        )
    }

    // --- Pure formatting helpers --------------------------------------------------------------

    /** `source=<tag>` plus `;<extraDetail>` (when non-empty). */
    fun buildMetricDetail(source: AdMetadata, extraDetail: String?): String {
        val base = "source=${source.tagValue()}"
        // For example, a null or "" extraDetail gives "source=<tag>", and "reason=x" gives
        // "source=<tag>;reason=x".
        return if (extraDetail.isNullOrEmpty()) base else "$base;$extraDetail"
    }
}
