package ad.telemetry

import com.google.protobuf.ByteString
import com.google.protobuf.kotlin.ProtoDslMarker

@ProtoDslMarker
class ConfigDsl private constructor(
    private val builder: Config.Builder
) {
    companion object {
        /**
         * Java callers cannot see create.
         */
        @JvmSynthetic
        fun create(builder: Config.Builder): ConfigDsl =
            ConfigDsl(builder)
    }

    fun setKey(value: ByteString) {
        builder.b(value)
    }

    fun setValue(value: ByteString) {
        builder.c(value)
    }

    /**
     * Parameters use fully qualified kotlin types so they name the built-ins even if this package
     * declares a type with the same simple name.
     */
    fun setCode(value: kotlin.Int) {
        builder.f(value)
    }

    fun setMode(value: RefreshPolicy) {
        builder.g(value)
    }

    fun setWindow(value: OutcomeSignals) {
        builder.h(value)
    }

    fun setLabel(value: ByteString) {
        builder.i(value)
    }

    fun setLimit(value: kotlin.Int) {
        builder.j(value)
    }

    fun setHint(value: ByteString) {
        builder.k(value)
    }

    fun setOptions(value: DisplayOptions) {
        builder.l(value)
    }

    @JvmSynthetic
    fun build(): Config =
        builder.build()
}
