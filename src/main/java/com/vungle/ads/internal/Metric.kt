package com.vungle.ads.internal

import com.vungle.ads.internal.protos.Sdk.SDKMetric.SDKMetricType

/** A metric of one [type] and its [value], as [AnalyticsClient] sends it. */
abstract class Metric(val type: SDKMetricType) {
    abstract val value: Long
}
