/*
 * Sets Mediation fields on a builder from Factory.create and returns the Mediation from build(). A
 * few methods target a builder field under another name: setPackage writes pkg, setExtras writes
 * the extras blob, and getMediationAdUnitId reads back what setAdUnitId writes. The bytes blob and
 * the string extras map are separate fields.
 */
package ad.telemetry

import com.google.protobuf.ByteString
import com.google.protobuf.kotlin.DslMap
import com.google.protobuf.kotlin.DslProxy
import com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode

/**
 * Opts in to generated-proto-only code only on getExtrasMap, the one member that constructs a
 * DslMap.
 */
class MediationDsl private constructor(
    private val builder: Mediation.Builder
) {

    companion object Factory {
        fun create(builder: Mediation.Builder): MediationDsl =
            MediationDsl(builder)
    }

    fun build(): Mediation {
        return builder.build()
    }

    fun setId(value: String) {
        builder.setId(value)
    }

    fun setName(value: String) {
        builder.setName(value)
    }

    fun setVersion(value: String) {
        builder.setVersion(value)
    }

    fun setVendor(value: String) {
        builder.setVendor(value)
    }

    fun setPackage(value: String) {
        builder.setPkg(value)
    }

    /**
     * The getter returns whatever the builder holds now, including a value set by an earlier call.
     */
    var mediationProvider: MediationProvider
        get() = builder.getMediationProvider()
        set(value) {
            builder.setMediationProvider(value)
        }

    fun setSdkVersion(value: String) {
        builder.setSdkVersion(value)
    }

    fun setAdapterVersion(value: String) {
        builder.setAdapterVersion(value)
    }

    fun setStatus(value: Status) {
        builder.setStatus(value)
    }

    fun setLatency(value: Int) {
        builder.setLatency(value)
    }

    fun setReason(value: String) {
        builder.setReason(value)
    }

    fun setExtra(value: ByteString) {
        builder.setExtra(value)
    }

    fun setAdapter(value: Adapter) { builder.setAdapter(value) }

    fun setBidding(value: Bidding) { builder.setBidding(value) }

    fun setConfig(value: Size) { builder.setConfig(value) }

    fun setFormat(value: CampaignState) { builder.setFormat(value) }

    fun setMediation(value: DynamicDeviceInfo) { builder.setMediation(value) }
    fun setAdUnitId(value: String) { builder.setAdUnitId(value) }
    /**
     * Reads the ad unit id that setAdUnitId writes, not a separate mediation field.
     */
    fun getMediationAdUnitId(): String =       builder.getAdUnitId()
    fun setExtras(value: ByteString) { builder.setExtrasBlob(value) }

    fun setNetworkName(value: String) { builder.setNetworkName(value) }

    fun setPlacement(value: Placement) { builder.setPlacement(value) }
    fun setRequestId(value: String) { builder.setRequestId(value) }
    fun setTestMode(value: Boolean) { builder.setTestMode(value) }
    fun setError(value: SessionCounters) { builder.setError(value) }

    fun setState(value: StaticDeviceInfo) { builder.setState(value) }

    fun setToken(value: ByteString) { builder.setToken(value) }
    fun setTimeoutMillis(value: Int) { builder.setTimeoutMillis(value) }
    @OptIn(OnlyForUseByGeneratedProtoCode::class)
    fun getExtrasMap(): DslMap<String, String, DslProxy> =
        DslMap<String, String, DslProxy>(  builder.getExtrasMap()    )

    /**
     * Merges map into the builder's string extras, with new values replacing those of matching
     * keys. The receiver is ignored.
     */
    fun DslMap<String, String, DslProxy>.putAllExtras(map: Map<String, String>) {
        builder.putAllExtras(map)
    }
}
