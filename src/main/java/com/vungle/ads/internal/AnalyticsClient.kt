package com.vungle.ads.internal

import com.vungle.ads.internal.network.MetricsEndpoint
import com.vungle.ads.internal.protos.Sdk.SDKError
import com.vungle.ads.internal.util.UrlUtils

/** Sends the SDK's metrics and errors, with the ad they belong to, to the metrics endpoint. */
object AnalyticsClient {

    /** One sent metric or error: [value] is null for an error. */
    data class Entry(val name: String, val value: Long?, val detail: String, val urlUtils: UrlUtils?)

    fun logMetric(metric: Metric, urlUtils: UrlUtils?, detail: String) {
        MetricsEndpoint.send(Entry(metric.type.name, metric.value, detail, urlUtils))
    }

    fun logError(reason: SDKError.Reason, detail: String, urlUtils: UrlUtils?) {
        MetricsEndpoint.send(Entry(reason.name, null, detail, urlUtils))
    }
}
