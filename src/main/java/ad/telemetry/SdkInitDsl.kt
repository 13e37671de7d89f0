package ad.telemetry

import com.google.protobuf.ByteString
import com.google.protobuf.kotlin.DslList
import com.google.protobuf.kotlin.DslMap
import com.google.protobuf.kotlin.DslProxy
import com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode
import com.google.protobuf.kotlin.ProtoDslMarker

/**
 * The opt-in is needed because DslList, DslMap and DslProxy are reserved for generated proto code,
 * and without it the wrappers below are flagged.
 */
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
        builder.D(value)
    }

    fun setAdUnitId(value: kotlin.String) {
        builder.E(value)
    }

    fun setToken(value: ByteString) {
        builder.F(value)
    }

    fun setRegion(value: PlatformInfo) {
        builder.G(value)
    }

    fun setCertificate(value: ByteString) {
        builder.H(value)
    }

    fun setKeyBlob(value: ByteString) {
        builder.I(value)
    }

    fun setSaltBlob(value: ByteString) {
        builder.J(value)
    }

    fun setAppName(value: kotlin.String) {
        builder.K(value)
    }

    fun setModuleBlob(value: ByteString) {
        builder.O(value)
    }

    fun setModuleFlags(value: ByteString) {
        builder.P(value)
    }

    /**
     * Each read wraps the builder's current list in a new DslList, and the JvmName gives Java the
     * getModuleInitParamsList accessor.
     */
    val moduleInitParams: DslList<ByteString, SdkInitDsl.ModuleInitParamsProxy>
        @JvmName("getModuleInitParamsList")
        get() = DslList(builder.o())

    /**
     * Marker type for the module init params list in DSL generics.
     */
    class ModuleInitParamsProxy private constructor() : DslProxy()

    /**
     * Backed by the builder with no local state. Changing the JvmName annotations changes the
     * names that Java callers link against.
     */
    var uadsInitBlob: ByteString
        @JvmName("getUadsInitBlob")
        get() = builder.p()
        @JvmName("setUadsInitBlob")
        set(value) {
            builder.t(value)
        }

    /**
     * Returns `true` if the field [uadsInitBlob]
     * has been explicitly set.
     */
    fun hasUadsInitBlob(): kotlin.Boolean {
        return builder.q()
    }

    /**
     * Clears the value of the field [uadsInitBlob]
     */
    fun clearUadsInitBlob() {
        builder.i()
    }

    fun clearTestMode() {
        builder.j()
    }

    /**
     * This member extension is usable only inside this DSL, as
     * moduleInitParams.addAllModuleInitParams(values). The receiver list is not used, and the
     * values go to the builder.
     */
    fun DslList<ByteString, SdkInitDsl.ModuleInitParamsProxy>.addAllModuleInitParams(values: Iterable<ByteString>) {
        builder.b(values)
    }

    /**
     * Clears the list [moduleInitParams]
     */
    fun clearModuleInitParams() {
        builder.g()
    }

    var deviceInfo: DeviceInfo
        @JvmName("getDeviceInfo")
        get() = builder.l()
        @JvmName("setDeviceInfo")
        set(value) {
            builder.x(value)
        }

    fun hasDeviceInfo(): kotlin.Boolean {
        return builder.n()
    }

    /**
     * Clears the value of the field [deviceInfo]
     */
    fun clearDeviceInfo() {
        builder.c()
    }

    /**
     * Java sees this as getExtrasMap, and each read makes a new DslMap wrapper around the
     * builder's map.
     */
    val extras: DslMap<kotlin.String, kotlin.String, SdkInitDsl.ExtrasProxy>
        @JvmName("getExtrasMap")
        get() = DslMap(builder.m())

    /**
     * Marker type for the extras map in DSL generics.
     */
    class ExtrasProxy private constructor() : DslProxy()

    /**
     * Keys and values are non-null Strings, so Kotlin callers cannot put nulls into extras through
     * this call.
     */
    @JvmName("putAllExtras")
    fun DslMap<kotlin.String, kotlin.String, SdkInitDsl.ExtrasProxy>.putAllExtras(map: Map<kotlin.String, kotlin.String>) {
        builder.r(map)
    }

    /**
     * Clears the map [extras]
     */
    fun clearExtras() {
        builder.f()
    }

    fun clearPlatformInfo() {
        builder.k()
    }

    fun setRegionCode(value: kotlin.String) {
        builder.s(value)
    }

    fun setLocale(value: kotlin.String) {
        builder.u(value)
    }

    fun setVersionBlob(value: ByteString) {
        builder.v(value)
    }

    fun setPlatformInfo(value: SdkInfo) {
        builder.w(value)
    }

    fun setPackageName(value: kotlin.String) {
        builder.y(value)
    }

    fun setBundleId(value: kotlin.String) {
        builder.z(value)
    }

    fun setAppVersion(value: kotlin.String) {
        builder.A(value)
    }

    fun setNetworkInfo(value: ClickInfo) {
        builder.B(value)
    }

    fun setSdkVersion(value: kotlin.String) {
        builder.C(value)
    }

    @JvmSynthetic
    fun build(): InitializationRequestPayload =
        builder.build()
}
