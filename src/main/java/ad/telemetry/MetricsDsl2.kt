package ad.telemetry

import com.google.protobuf.kotlin.ProtoDslMarker

/**
 * Each setter passes its value straight through and nothing here checks ranges, so negative
 * counts, NaN ratios or an end before the start reach the message unchanged.
 */
@ProtoDslMarker
class MetricsDsl2 private constructor(
    private val builder: DynamicDeviceInfo.Sample.Builder
) {
    companion object {
        @JvmSynthetic
        fun create(builder: DynamicDeviceInfo.Sample.Builder): MetricsDsl2 =
            MetricsDsl2(builder)
    }

    fun setCount(value: kotlin.Int) {
        builder.b(value)
    }

    fun setEnabled(value: kotlin.Boolean) {
        builder.c(value)
    }

    fun setDebug(value: kotlin.Boolean) {
        builder.f(value)
    }

    /**
     * Float and Double parameters accept NaN and infinities, and no conversion happens between the
     * two widths here.
     */
    fun setRatio(value: kotlin.Float) {
        builder.g(value)
    }

    fun setLatency(value: kotlin.Int) {
        builder.h(value)
    }

    /**
     * Start and end times are independent setters, and setDurationMillis is not derived from their
     * difference.
     */
    fun setStartTime(value: kotlin.Long) {
        builder.i(value)
    }

    fun setEndTime(value: kotlin.Long) {
        builder.j(value)
    }

    fun setSampled(value: kotlin.Boolean) {
        builder.k(value)
    }

    fun setScore(value: kotlin.Float) {
        builder.l(value)
    }

    fun setBytesSent(value: kotlin.Long) {
        builder.m(value)
    }

    fun setBytesReceived(value: kotlin.Long) {
        builder.n(value)
    }

    fun setDurationMillis(value: kotlin.Long) {
        builder.o(value)
    }

    fun setAverage(value: kotlin.Double) {
        builder.p(value)
    }

    fun setHistogram(value: Histogram) {
        builder.q(value)
    }

    fun setFlagged(value: kotlin.Boolean) {
        builder.r(value)
    }

    fun setRetried(value: kotlin.Boolean) {
        builder.s(value)
    }

    fun setErrors(value: kotlin.Int) {
        builder.t(value)
    }

    fun setDeviation(value: kotlin.Double) {
        builder.u(value)
    }

    fun setCached(value: kotlin.Boolean) {
        builder.v(value)
    }

    fun setForeground(value: kotlin.Boolean) {
        builder.w(value)
    }

    fun setPriority(value: kotlin.Int) {
        builder.x(value)
    }

    fun setCharging(value: kotlin.Boolean) {
        builder.y(value)
    }

    fun setBatteryLevel(value: kotlin.Double) {
        builder.z(value)
    }

    @JvmSynthetic
    fun build(): DynamicDeviceInfo.Sample =
        builder.build()
}
