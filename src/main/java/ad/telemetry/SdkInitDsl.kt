/*
 * Assembles an InitializationRequestPayload through a wrapped builder, mixing plain setters with
 * properties that also offer has and clear calls. uadsInitBlob and deviceInfo are read and written
 * as properties. moduleInitParams is a repeated ByteString list and extras is a String map, and
 * each is changed through extensions on its DslList or DslMap view. Every call writes into the one
 * builder passed to create, and build() turns its current state into the message.
 */
package ad.telemetry

import com.google.protobuf.ByteString
import com.google.protobuf.kotlin.DslList
import com.google.protobuf.kotlin.DslMap
import com.google.protobuf.kotlin.DslProxy
import com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode
import com.google.protobuf.kotlin.ProtoDslMarker

@ProtoDslMarker
@OptIn(OnlyForUseByGeneratedProtoCode::class)
class SdkInitDsl private constructor(
    private val builder: InitializationRequestPayload.Builder
) {
    companion object {
        @JvmSynthetic
        fun create(builder: InitializationRequestPayload.Builder): SdkInitDsl =
            SdkInitDsl(builder)
    }

    fun setTestMode(value: kotlin.Boolean) {
        builder.setTestMode(value)
    }

    fun setAdUnitId(value: kotlin.String) {
        builder.setAdUnitId(value)
    }

    fun setToken(value: ByteString) {
        builder.setToken(value)
    }

    /**
     * Takes a PlatformInfo message; the String region is set through setRegionCode.
     */
    fun setRegion(value: PlatformInfo) {
        builder.setRegion(value)
    }

    fun setCertificate(value: ByteString) {
        builder.setCertificate(value)
    }

    fun setKeyBlob(value: ByteString) {
        builder.setKeyBlob(value)
    }

    fun setSaltBlob(value: ByteString) {
        builder.setSaltBlob(value)
    }

    fun setAppName(value: kotlin.String) {
        builder.setAppName(value)
    }

    fun setModuleBlob(value: ByteString) {
        builder.setModuleBlob(value)
    }

    fun setModuleFlags(value: ByteString) {
        builder.setModuleFlags(value)
    }

    /**
     * JvmName keeps the Java getter name getModuleInitParamsList; the view is rebuilt from the
     * builder on every read.
     */
    val moduleInitParams: DslList<ByteString, SdkInitDsl.ModuleInitParamsProxy>
        @JvmName("getModuleInitParamsList")
        get() = DslList(builder.getModuleInitParamsList())

    /**
     * Marker type for the module init params list in DSL generics.
     */
    class ModuleInitParamsProxy private constructor() : DslProxy()

    /**
     * Reads come straight from the builder, so an unset field returns the field's default value
     * rather than null; hasUadsInitBlob tells the two cases apart.
     */
    var uadsInitBlob: ByteString
        @JvmName("getUadsInitBlob")
        get() = builder.getUadsInitBlob()
        @JvmName("setUadsInitBlob")
        set(value) {
            builder.setUadsInitBlob(value)
        }

    /**
     * Returns `true` if the field [uadsInitBlob]
     * has been explicitly set.
     */
    fun hasUadsInitBlob(): kotlin.Boolean {
        return builder.hasUadsInitBlob()
    }

    /**
     * Clears the value of the field [uadsInitBlob]
     */
    fun clearUadsInitBlob() {
        // After this call, hasUadsInitBlob returns false and the getter returns the default value
        // again.
        builder.clearUadsInitBlob()
    }

    /**
     * Resets testMode to its default, undoing setTestMode.
     */
    fun clearTestMode() {
        builder.clearTestMode()
    }

    /**
     * Called on the list view, as in moduleInitParams.addAllModuleInitParams(blobs), and appends
     * after any existing entries; call clearModuleInitParams first to replace the list instead.
     */
    fun DslList<ByteString, SdkInitDsl.ModuleInitParamsProxy>.addAllModuleInitParams(values: Iterable<ByteString>) {
        builder.addAllModuleInitParams(values)
    }

    /**
     * Clears the list [moduleInitParams]
     */
    fun clearModuleInitParams() {
        builder.clearModuleInitParams()
    }

    /**
     * As with uadsInitBlob, reading an unset deviceInfo yields a default message, never null, so
     * check hasDeviceInfo before relying on it.
     */
    var deviceInfo: DeviceInfo
        @JvmName("getDeviceInfo")
        get() = builder.getDeviceInfo()
        @JvmName("setDeviceInfo")
        set(value) {
            builder.setDeviceInfo(value)
        }

    fun hasDeviceInfo(): kotlin.Boolean {
        return builder.hasDeviceInfo()
    }

    /**
     * Clears the value of the field [deviceInfo]
     */
    fun clearDeviceInfo() {
        builder.clearDeviceInfo()
    }

    /**
     * A map view of the builder's extras; writes go through putAllExtras on this view.
     */
    val extras: DslMap<kotlin.String, kotlin.String, SdkInitDsl.ExtrasProxy>
        @JvmName("getExtrasMap")
        get() = DslMap(builder.getExtrasMap())

    /**
     * Marker type for the extras map in DSL generics.
     */
    class ExtrasProxy private constructor() : DslProxy()

    /**
     * Copies every entry into the builder's map, and a key already present takes the new value.
     * For example, putting "a" to "1" and then "a" to "2" leaves a = 2.
     */
    @JvmName("putAllExtras")
    fun DslMap<kotlin.String, kotlin.String, SdkInitDsl.ExtrasProxy>.putAllExtras(map: Map<kotlin.String, kotlin.String>) {
        builder.putAllExtras(map)
    }

    /**
     * Clears the map [extras]
     */
    fun clearExtras() {
        builder.clearExtras()
    }

    /**
     * Clears the SdkInfo set by setPlatformInfo; the PlatformInfo given to setRegion is left
     * untouched.
     */
    fun clearPlatformInfo() {
        builder.clearPlatformInfo()
    }

    fun setRegionCode(value: kotlin.String) {
        builder.setRegionCode(value)
    }

    fun setLocale(value: kotlin.String) {
        builder.setLocale(value)
    }

    fun setVersionBlob(value: ByteString) {
        builder.setVersionBlob(value)
    }

    fun setPlatformInfo(value: SdkInfo) {
        builder.setPlatformInfo(value)
    }

    fun setPackageName(value: kotlin.String) {
        builder.setPackageName(value)
    }

    fun setBundleId(value: kotlin.String) {
        builder.setBundleId(value)
    }

    fun setAppVersion(value: kotlin.String) {
        builder.setAppVersion(value)
    }

    fun setNetworkInfo(value: ClickInfo) {
        builder.setNetworkInfo(value)
    }

    fun setSdkVersion(value: kotlin.String) {
        builder.setSdkVersion(value)
    }

    @JvmSynthetic
    fun build(): InitializationRequestPayload =
        builder.build()
}
