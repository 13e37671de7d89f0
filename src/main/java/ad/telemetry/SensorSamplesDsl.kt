/*
 * Builds the DynamicDeviceInfo message through SensorSamplesBuilder, a wrapper nested in the
 * SensorSamplesDsl object that is made with _create and finished with _build. Scalar fields have
 * plain setters, and the repeated accelerometerSamples field is read as a DslList and extended
 * with addAll. The samples it takes are the DynamicDeviceInfo.Sample messages that MetricsDsl2
 * builds, and the finished message is what AdsRequestDsl.setMetrics accepts.
 */
package ad.telemetry

import com.google.protobuf.kotlin.DslList
import com.google.protobuf.kotlin.DslProxy
import com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode
import com.google.protobuf.kotlin.ProtoDslMarker

object SensorSamplesDsl  {
    @ProtoDslMarker
    @kotlin.OptIn(OnlyForUseByGeneratedProtoCode::class)
    class SensorSamplesBuilder private constructor(
        private val builder: DynamicDeviceInfo.Builder
    ) {
        companion object {
            @kotlin.jvm.JvmSynthetic
            @kotlin.PublishedApi
            internal fun _create(builder: DynamicDeviceInfo.Builder): SensorSamplesBuilder = SensorSamplesBuilder(builder)
        }

        /**
         * Returns the builder's state at the moment of the call; setters called afterwards change
         * only the builder, not the message already returned.
         */
        @kotlin.jvm.JvmSynthetic
        @kotlin.PublishedApi
        internal fun _build(): DynamicDeviceInfo = builder.build()

         /**
          * A new read-only view of the builder's sample list is made on every access; appending
          * goes through the addAll extension below.
          */
         val accelerometerSamples: DslList<DynamicDeviceInfo.Sample, SensorSamplesBuilder.AccelerometerSamplesProxy>
            @kotlin.jvm.JvmSynthetic
            get() = DslList(builder.getAccelerometerSamplesList())

        /**
         * JvmName gives this extension a JVM name specific to the field, while in Kotlin the
         * AccelerometerSamplesProxy receiver type limits it to this list.
         */
        @kotlin.jvm.JvmSynthetic
        @kotlin.jvm.JvmName("addAllAccelerometerSamples")
        fun DslList<DynamicDeviceInfo.Sample, SensorSamplesBuilder.AccelerometerSamplesProxy>.addAll(values: kotlin.collections.Iterable<DynamicDeviceInfo.Sample>) {
            builder.addAllAccelerometerSamples(values)
        }/**
         * An uninstantiable, behaviorless type to represent the field in
         * generics.
         */
        @kotlin.OptIn(OnlyForUseByGeneratedProtoCode::class)
        class AccelerometerSamplesProxy private constructor() : DslProxy()

        /**
         * Sets the single sample field, which is separate from the repeated accelerometerSamples
         * list; a sample set here is not added to that list.
         */
        fun setSample(value: DynamicDeviceInfo.Sample) {
            builder.setSample(value)
        }

        fun setEnabled(value: kotlin.Boolean) {
            builder.setEnabled(value)
        }

        fun setSampleRate(value: kotlin.Double) {
            builder.setSampleRate(value)
        }

        fun setWindowSize(value: kotlin.Int) {
            builder.setWindowSize(value)
        }

        fun setSensorType(value: SensorType) {
            builder.setSensorType(value)
        }

        /**
         * Timestamps are stored as given; nothing relates them to each other or to durationNanos.
         */
        fun setFirstTimestamp(value: kotlin.Long) {
            builder.setFirstTimestamp(value)
        }

        fun setLastTimestamp(value: kotlin.Long) {
            builder.setLastTimestamp(value)
        }

        fun setDeviceLabel(value: kotlin.String) {
            builder.setDeviceLabel(value)
        }

        fun setCalibrated(value: kotlin.Boolean) {
            builder.setCalibrated(value)
        }

        fun setFiltered(value: kotlin.Boolean) {
            builder.setFiltered(value)
        }

        fun setOutlierDrop(value: kotlin.Boolean) {
            builder.setOutlierDrop(value)
        }

        fun setUnit(value: kotlin.String) {
            builder.setUnit(value)
        }

        fun setSource(value: kotlin.String) {
            builder.setSource(value)
        }

        fun setAxisCount(value: kotlin.Int) {
            builder.setAxisCount(value)
        }

        fun setBufferDepth(value: kotlin.Int) {
            builder.setBufferDepth(value)
        }

        fun setTag(value: kotlin.String) {
            builder.setTag(value)
        }

        fun setDurationNanos(value: kotlin.Long) {
            builder.setDurationNanos(value)
        }

        fun setStable(value: kotlin.Boolean) {
            builder.setStable(value)
        }

    }
}
