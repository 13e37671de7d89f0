/*
 * Builds an AdsRequest through a wrapped AdsRequest.Builder: each setter forwards one field to the
 * builder, and build() produces the message. Its nested parts come from the other wrappers here.
 * setMetrics takes the DynamicDeviceInfo that SensorSamplesBuilder builds, and setDeviceFlags
 * takes the StaticDeviceInfo that KeyboardBuilder builds.
 */
package ad.telemetry

import com.google.protobuf.ByteString
import com.google.protobuf.kotlin.ProtoDslMarker

/**
 * The builder passed to create is stored as it is, not copied, so any other holder of that same
 * builder sees every change made through these setters.
 */
@ProtoDslMarker
class AdsRequestDsl private constructor(
    private val builder: AdsRequest.Builder
) {
    companion object {
        @JvmSynthetic
        fun create(builder: AdsRequest.Builder): AdsRequestDsl =
            AdsRequestDsl(builder)
    }

    fun setSource(value: TrafficSource) {
        builder.setSource(value)
    }

    fun setPayload(value: ByteString) {
        builder.setPayload(value)
    }

    fun setConsent(value: ConsentState) {
        builder.setConsent(value)
    }

    fun setMetrics(value: DynamicDeviceInfo) {
        builder.setMetrics(value)
    }

    fun setNonce(value: ByteString) {
        builder.setNonce(value)
    }

    fun setPlatform(value: IntegrationType) {
        builder.setPlatform(value)
    }

    fun setSignature(value: ByteString) {
        builder.setSignature(value)
    }

    fun setAppInfo(value: SessionCounters) {
        builder.setAppInfo(value)
    }

    fun setSessionId(value: kotlin.String) {
        builder.setSessionId(value)
    }

    fun setDeviceFlags(value: StaticDeviceInfo) {
        builder.setDeviceFlags(value)
    }

    fun setExtras(value: ByteString) {
        builder.setExtras(value)
    }

    @JvmSynthetic
    fun build(): AdsRequest =
        builder.build()
}
