package com.vungle.ads.internal

import com.vungle.ads.internal.protos.Sdk.SDKMetric.SDKMetricType

/** A counter metric: one occurrence of [type]. */
class InlineInstallMetric(type: SDKMetricType) : Metric(type) {
    override val value: Long = 1
}
