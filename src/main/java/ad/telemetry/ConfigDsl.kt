/*
 * Forwards each Config field to a wrapped Config.Builder and returns the finished Config from
 * build(). The window field takes the same OutcomeSignals message that ResponseDsl sets as its
 * status.
 */
package ad.telemetry

import com.google.protobuf.ByteString
import com.google.protobuf.kotlin.ProtoDslMarker

@ProtoDslMarker
class ConfigDsl private constructor(
    private val builder: Config.Builder
) {
    companion object {
        @JvmSynthetic
        fun create(builder: Config.Builder): ConfigDsl =
            ConfigDsl(builder)
    }

    fun setKey(value: ByteString) {
        builder.setKey(value)
    }

    fun setValue(value: ByteString) {
        builder.setValue(value)
    }

    fun setCode(value: kotlin.Int) {
        builder.setCode(value)
    }

    fun setMode(value: RefreshPolicy) {
        builder.setMode(value)
    }

    fun setWindow(value: OutcomeSignals) {
        builder.setWindow(value)
    }

    fun setLabel(value: ByteString) {
        builder.setLabel(value)
    }

    fun setLimit(value: kotlin.Int) {
        builder.setLimit(value)
    }

    fun setHint(value: ByteString) {
        builder.setHint(value)
    }

    fun setOptions(value: DisplayOptions) {
        builder.setOptions(value)
    }

    /**
     * JvmSynthetic hides this from Java, so only Kotlin callers can finish the message through the
     * wrapper; Java code has to call build on the builder itself.
     */
    @JvmSynthetic
    fun build(): Config =
        builder.build()
}
