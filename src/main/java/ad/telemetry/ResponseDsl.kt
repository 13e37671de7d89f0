/*
 * Wraps a Response.Builder whose one field here, status, takes an OutcomeSignals message; build()
 * returns the finished Response.
 */
package ad.telemetry

import com.google.protobuf.kotlin.ProtoDslMarker

@ProtoDslMarker
class ResponseDsl private constructor(
    private val builder: Response.Builder
) {
    companion object {
        @JvmSynthetic
        fun create(builder: Response.Builder): ResponseDsl =
            ResponseDsl(builder)
    }

    fun setStatus(value: OutcomeSignals) {
        builder.setStatus(value)
    }

    @JvmSynthetic
    fun build(): Response =
        builder.build()
}
