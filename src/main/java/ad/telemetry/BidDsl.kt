/*
 * Sets Bid fields on a builder passed to Factory.create and builds the Bid from it. Extras are
 * read through extrasMap and written with putAllExtras. mediationAdUnitId is the one field exposed
 * as a property, and it reads and writes the builder directly.
 */
package ad.telemetry

import com.google.protobuf.ByteString
import com.google.protobuf.kotlin.DslMap
import com.google.protobuf.kotlin.DslProxy
import com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode

@OptIn(OnlyForUseByGeneratedProtoCode::class)
class BidDsl private constructor(
    private val builder: Bid.Builder
) {

    companion object Factory {
        fun create(builder: Bid.Builder): BidDsl =
            BidDsl(builder)
    }

    fun build(): Bid {
        return builder.build()
    }

    val extrasMap: DslMap<String, String, DslProxy>
        get() {
            return DslMap(builder.getExtrasMap())
        }

    /**
     * Merges every entry of map into the builder's extras, and a key that is already present takes
     * the new value. The receiver map is not read.
     */
    fun DslMap<String, String, DslProxy>.putAllExtras(map: kotlin.collections.Map<String, String>) {
        builder.putAllExtras(map)
    }

    fun setApp(value: App) {
        builder.setApp(value)
    }

    fun setPrice(value: ByteString) {
        builder.setPrice(value)
    }

    fun setTimeout(value: ByteString) {
        builder.setTimeout(value)
    }

    fun setCurrency(value: String) {
        builder.setCurrency(value)
    }

    fun setPrivacy(value: Privacy) {
        builder.setPrivacy(value)
    }

    var mediationAdUnitId: String
        get() = builder.getMediationAdUnitId()
        set(value) {
            builder.setMediationAdUnitId(value)
        }
}
