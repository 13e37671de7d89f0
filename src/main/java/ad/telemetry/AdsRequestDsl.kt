package ad.telemetry

import com.google.protobuf.ByteString
import com.google.protobuf.kotlin.ProtoDslMarker

/**
 * The marker keeps outer DSL receivers out of implicit scope in nested blocks, so a setter cannot
 * land on the wrong message.
 */
@ProtoDslMarker
class AdsRequestDsl private constructor(
    private val builder: AdsRequest.Builder
) {
    companion object {
        /**
         * Hidden from Java. The builder is stored as given, not copied, and every setter writes
         * into it.
         */
        @JvmSynthetic
        fun create(builder: AdsRequest.Builder): AdsRequestDsl =
            AdsRequestDsl(builder)
    }

    fun setSource(value: TrafficSource) {
        builder.b(value)
    }

    fun setPayload(value: ByteString) {
        builder.c(value)
    }

    fun setConsent(value: ConsentState) {
        builder.f(value)
    }

    fun setMetrics(value: DynamicDeviceInfo) {
        builder.g(value)
    }

    fun setNonce(value: ByteString) {
        builder.h(value)
    }

    fun setPlatform(value: IntegrationType) {
        builder.i(value)
    }

    fun setSignature(value: ByteString) {
        builder.j(value)
    }

    fun setAppInfo(value: SessionCounters) {
        builder.k(value)
    }

    fun setSessionId(value: kotlin.String) {
        builder.l(value)
    }

    fun setDeviceFlags(value: StaticDeviceInfo) {
        builder.m(value)
    }

    fun setExtras(value: ByteString) {
        builder.n(value)
    }

    @JvmSynthetic
    fun build(): AdsRequest =
        builder.build()
}
