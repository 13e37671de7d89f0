/*
 * Assembles an Impression on a builder received through Factory.create. Each setter replaces one
 * field, extras are merged through putAllExtras and read through extrasMap, and build() returns
 * the result. Several setters take message types whose names differ from the field they fill, such
 * as setDevice taking a Size and setGeo taking an SdkInfo. The parameter type, not the method
 * name, tells which message to pass.
 */
package ad.telemetry

import com.google.protobuf.ByteString
import com.google.protobuf.kotlin.DslMap
import com.google.protobuf.kotlin.DslProxy
import com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode

/**
 * Required for the DslMap constructor used in extrasMap.
 */
@OptIn(OnlyForUseByGeneratedProtoCode::class)
class ImpressionDsl private constructor(
    private val builder: Impression.Builder
) {

    companion object Factory {
        fun create(builder: Impression.Builder): ImpressionDsl =
            ImpressionDsl(builder)
    }

    fun build(): Impression {
        return builder.build()
    }

    fun setTrace(value: ByteString) {
        builder.setTrace(value)
    }

    /**
     * Wraps the builder's current extras map; changes to the extras are made through putAllExtras.
     */
    val extrasMap: DslMap<String, String, DslProxy>
        get() {
            return DslMap(builder.getExtrasMap())
        }

    fun setApp(value: App) {
        builder.setApp(value)
    }

    fun setDevice(value: Size) {
        builder.setDevice(value)
    }

    fun setNetwork(value: CampaignState) {
        builder.setNetwork(value)
    }

    fun setGeo(value: SdkInfo) {
        builder.setGeo(value)
    }

    fun setTimestamp(value: ByteString) {
        builder.setTimestamp(value)
    }

    fun setSession(value: DynamicDeviceInfo) {
        builder.setSession(value)
    }

    fun setAdId(value: String) {
        builder.setAdId(value)
    }

    fun setFormat(value: Format) {
        builder.setFormat(value)
    }

    fun setMediation(value: Mediation) {
        builder.setMediation(value)
    }

    fun setCreativeId(value: String) {
        builder.setCreativeId(value)
    }

    fun setPrivacy(value: Privacy) {
        builder.setPrivacy(value)
    }

    fun setTest(value: Boolean) {
        builder.setTest(value)
    }

    fun setConsent(value: AdIdentifiers) {
        builder.setConsent(value)
    }

    fun setLocale(value: String) {
        builder.setLocale(value)
    }

    fun setCarrier(value: SessionCounters) {
        builder.setCarrier(value)
    }

    fun setMetadata(value: ByteString) {
        builder.setMetadata(value)
    }

    fun setError(value: StaticDeviceInfo) {
        builder.setError(value)
    }

    /**
     * Copies all entries of map into the builder's extras, replacing the values of keys already
     * present. An empty map changes nothing, and the receiver is not read.
     */
    fun DslMap<String, String, DslProxy>.putAllExtras(map: kotlin.collections.Map<String, String>) {
        builder.putAllExtras(map)
    }

    fun setDebug(value: ByteString) {
        builder.setDebug(value)
    }

    fun setLatency(value: ForceDeliveryOptions) {
        builder.setLatency(value)
    }

    fun setResult(value: SessionEvent) {
        builder.setResult(value)
    }

    fun setSdk(value: Sdk) {
        builder.setSdk(value)
    }

    fun setUserData(value: ByteString) {
        builder.setUserData(value)
    }

    /**
     * Stores the attempt count as given, with no range check made here.
     */
    fun setAttempt(value: Int) {
        builder.setAttempt(value)
    }
}
