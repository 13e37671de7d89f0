/*
 * Fills a Consent message field by field through a wrapped Consent.Builder, and build() returns
 * the result. The timestamp is stored as a String, and no setter here checks or converts any
 * value.
 */
package ad.telemetry

import com.google.protobuf.ByteString
import com.google.protobuf.kotlin.ProtoDslMarker

@ProtoDslMarker
class ConsentDsl private constructor(
    private val builder: Consent.Builder
) {
    companion object {
        @JvmSynthetic
        fun create(builder: Consent.Builder): ConsentDsl =
            ConsentDsl(builder)
    }

    /**
     * Takes a TrafficSource, the same type that AdsRequestDsl.setSource takes.
     */
    fun setStatus(value: TrafficSource) {
        builder.setStatus(value)
    }

    fun setPolicyVersion(value: kotlin.String) {
        builder.setPolicyVersion(value)
    }

    fun setRegion(value: kotlin.String) {
        builder.setRegion(value)
    }

    fun setSignature(value: ByteString) {
        builder.setSignature(value)
    }

    fun setTimestamp(value: kotlin.String) {
        builder.setTimestamp(value)
    }

    fun setScore(value: kotlin.Double) {
        builder.setScore(value)
    }

    fun setSource(value: kotlin.String) {
        builder.setSource(value)
    }

    @JvmSynthetic
    fun build(): Consent =
        builder.build()
}
