package com.vungle.ads.internal

import com.vungle.ads.internal.protos.Sdk.SDKMetric.SDKMetricType

/** A timing metric: the milliseconds of [clock] between [start] and [stop]. */
class SessionDurationTimer(type: SDKMetricType, private val clock: () -> Long) : Metric(type) {

    private var startedAt = 0L

    override var value: Long = 0
        private set

    fun start() {
        startedAt = clock()
    }

    fun stop() {
        value = clock() - startedAt
    }
}
