/*
 * Fills a StaticDeviceInfo.Platform message through a wrapped builder and returns it from build().
 * That message is what KeyboardBuilder.setLayout takes, which places it inside StaticDeviceInfo.
 * Every setter stores its value unchanged, so the format and range of the strings and numbers are
 * up to the caller.
 */
package ad.telemetry

import com.google.protobuf.kotlin.ProtoDslMarker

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
        builder.setOsName(value)
    }

    /**
     * osVersionCode and sdkInt are separate Int fields; setting one never fills in the other.
     */
    fun setOsVersionCode(value: kotlin.Int) {
        builder.setOsVersionCode(value)
    }

    fun setModel(value: kotlin.String) {
        builder.setModel(value)
    }

    fun setManufacturer(value: kotlin.String) {
        builder.setManufacturer(value)
    }

    fun setBrand(value: kotlin.String) {
        builder.setBrand(value)
    }

    fun setDevice(value: kotlin.String) {
        builder.setDevice(value)
    }

    fun setHardware(value: kotlin.String) {
        builder.setHardware(value)
    }

    fun setProduct(value: kotlin.String) {
        builder.setProduct(value)
    }

    fun setBoard(value: kotlin.String) {
        builder.setBoard(value)
    }

    fun setFingerprint(value: kotlin.String) {
        builder.setFingerprint(value)
    }

    fun setTags(value: kotlin.String) {
        builder.setTags(value)
    }

    fun setType(value: kotlin.String) {
        builder.setType(value)
    }

    fun setUser(value: kotlin.String) {
        builder.setUser(value)
    }

    fun setHost(value: kotlin.String) {
        builder.setHost(value)
    }

    fun setSdkInt(value: kotlin.Int) {
        builder.setSdkInt(value)
    }

    fun setScreenWidth(value: kotlin.Int) {
        builder.setScreenWidth(value)
    }

    /**
     * totalMemory and uptime are Long, so values beyond the Int range are kept without overflow;
     * no unit is applied or converted here.
     */
    fun setTotalMemory(value: kotlin.Long) {
        builder.setTotalMemory(value)
    }

    fun setCpuCount(value: kotlin.Int) {
        builder.setCpuCount(value)
    }

    /**
     * Has the same name as KeyboardBuilder.setLocale and SdkInitDsl.setLocale, but it fills only
     * this Platform message's field.
     */
    fun setLocale(value: kotlin.String) {
        builder.setLocale(value)
    }

    fun setUptime(value: kotlin.Long) {
        builder.setUptime(value)
    }

    fun setDensity(value: kotlin.Int) {
        builder.setDensity(value)
    }

    @JvmSynthetic
    fun build(): StaticDeviceInfo.Platform =
        builder.build()
}
