/*
 * Fills one DynamicDeviceInfo.Sample through a wrapped builder, one setter per field, and returns
 * it from build(). The finished sample is what SensorSamplesBuilder accepts in setSample or
 * appends to accelerometerSamples, so this wrapper sits one level below that one.
 */
package ad.telemetry

import com.google.protobuf.kotlin.ProtoDslMarker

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
        builder.setCount(value)
    }

    fun setEnabled(value: kotlin.Boolean) {
        builder.setEnabled(value)
    }

    fun setDebug(value: kotlin.Boolean) {
        builder.setDebug(value)
    }

    /**
     * Ratio and score are Float, while average, deviation and batteryLevel are Double, so a Double
     * meant for these two must be narrowed by the caller first.
     */
    fun setRatio(value: kotlin.Float) {
        builder.setRatio(value)
    }

    fun setLatency(value: kotlin.Int) {
        builder.setLatency(value)
    }

    /**
     * Start and end times are stored as given; nothing here checks that endTime is not before
     * startTime, or relates either one to durationMillis.
     */
    fun setStartTime(value: kotlin.Long) {
        builder.setStartTime(value)
    }

    fun setEndTime(value: kotlin.Long) {
        builder.setEndTime(value)
    }

    fun setSampled(value: kotlin.Boolean) {
        builder.setSampled(value)
    }

    fun setScore(value: kotlin.Float) {
        builder.setScore(value)
    }

    fun setBytesSent(value: kotlin.Long) {
        builder.setBytesSent(value)
    }

    fun setBytesReceived(value: kotlin.Long) {
        builder.setBytesReceived(value)
    }

    fun setDurationMillis(value: kotlin.Long) {
        builder.setDurationMillis(value)
    }

    fun setAverage(value: kotlin.Double) {
        builder.setAverage(value)
    }

    /**
     * Replaces the whole Histogram sub-message; if called twice, only the latest value is kept.
     */
    fun setHistogram(value: Histogram) {
        builder.setHistogram(value)
    }

    fun setFlagged(value: kotlin.Boolean) {
        builder.setFlagged(value)
    }

    fun setRetried(value: kotlin.Boolean) {
        builder.setRetried(value)
    }

    fun setErrors(value: kotlin.Int) {
        builder.setErrors(value)
    }

    fun setDeviation(value: kotlin.Double) {
        builder.setDeviation(value)
    }

    fun setCached(value: kotlin.Boolean) {
        builder.setCached(value)
    }

    fun setForeground(value: kotlin.Boolean) {
        builder.setForeground(value)
    }

    fun setPriority(value: kotlin.Int) {
        builder.setPriority(value)
    }

    fun setCharging(value: kotlin.Boolean) {
        builder.setCharging(value)
    }

    fun setBatteryLevel(value: kotlin.Double) {
        builder.setBatteryLevel(value)
    }

    @JvmSynthetic
    fun build(): DynamicDeviceInfo.Sample =
        builder.build()
}
