/*
 * Wraps a Payload.Builder in PayloadValue, which is built only through Factory.create. setData and
 * setPayloadMeta write raw bytes and metadata, payload reads or replaces the body message, and
 * build() returns the Payload.
 */
package ad.telemetry

import com.google.protobuf.ByteString

object PayloadDsl {

    class PayloadValue private constructor(
        private val builder: Payload.Builder
    ) {

        companion object Factory {
            fun create(builder: Payload.Builder): PayloadValue =
                PayloadValue(builder)
        }

        fun build(): Payload {
            return builder.build()
        }

        fun setData(value: ByteString) {
            builder.setData(value)
        }

        var payload: Payload.PayloadBody
            get() = builder.getPayload()
            set(value) {
                builder.setPayload(value)
            }

        /**
         * Fills the builder field named meta.
         */
        fun setPayloadMeta(value: Payload.PayloadMeta) {
            builder.setMeta(value)
        }
    }
}
