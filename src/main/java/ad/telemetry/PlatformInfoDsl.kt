package ad.telemetry

import com.google.protobuf.kotlin.ProtoDslMarker

/**
 * Every setter forwards its value unchanged: strings are neither trimmed nor checked, and an empty
 * string is passed on as is.
 */
@ProtoDslMarker
class PlatformInfoDsl private constructor(
    private val builder: StaticDeviceInfo.Platform.Builder
) {
    companion object {
        @JvmSynthetic
        fun create(builder: StaticDeviceInfo.Platform.Builder): PlatformInfoDsl =
            PlatformInfoDsl(builder)
    }

    fun setOsName(value: kotlin.String) {
        builder.b(value)
    }

    fun setOsVersionCode(value: kotlin.Int) {
        builder.c(value)
    }

    fun setModel(value: kotlin.String) {
        builder.f(value)
    }

    fun setManufacturer(value: kotlin.String) {
        builder.g(value)
    }

    fun setBrand(value: kotlin.String) {
        builder.h(value)
    }

    fun setDevice(value: kotlin.String) {
        builder.i(value)
    }

    fun setHardware(value: kotlin.String) {
        builder.j(value)
    }

    fun setProduct(value: kotlin.String) {
        builder.k(value)
    }

    fun setBoard(value: kotlin.String) {
        builder.l(value)
    }

    fun setFingerprint(value: kotlin.String) {
        builder.m(value)
    }

    fun setTags(value: kotlin.String) {
        builder.n(value)
    }

    fun setType(value: kotlin.String) {
        builder.o(value)
    }

    fun setUser(value: kotlin.String) {
        builder.p(value)
    }

    fun setHost(value: kotlin.String) {
        builder.q(value)
    }

    /**
     * The Int and Long setters accept zero and negatives, and nothing here checks sizes, counts or
     * uptime against a range.
     */
    fun setSdkInt(value: kotlin.Int) {
        builder.r(value)
    }

    fun setScreenWidth(value: kotlin.Int) {
        builder.s(value)
    }

    fun setTotalMemory(value: kotlin.Long) {
        builder.t(value)
    }

    fun setCpuCount(value: kotlin.Int) {
        builder.u(value)
    }

    fun setLocale(value: kotlin.String) {
        builder.v(value)
    }

    fun setUptime(value: kotlin.Long) {
        builder.w(value)
    }

    fun setDensity(value: kotlin.Int) {
        builder.x(value)
    }

    /**
     * Hidden from Java. Builds whatever the wrapped builder holds, including fields never touched
     * through this DSL.
     */
    @JvmSynthetic
    fun build(): StaticDeviceInfo.Platform =
        builder.build()
}
