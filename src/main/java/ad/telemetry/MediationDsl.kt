package ad.telemetry

import com.google.protobuf.ByteString

class MediationDsl private constructor(
    private val builder: Mediation.Builder
) {

    companion object Factory {
        fun create(builder: Mediation.Builder): MediationDsl =
            MediationDsl(builder)
    }

    /**
     * Build can be called more than once; each result reflects the builder at that moment.
     */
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

    /**
     * Named setPackage here, but it writes the builder's pkg field.
     */
    fun setPackage(value: String) {
        builder.setPkg(value)
    }

    /**
     * The getter reads the builder, so it returns the last value set, or the field default.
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

    /**
     * Latency is stored as given; no unit conversion or range check happens here.
     */
    fun setLatency(value: Int) {
        builder.setLatency(value)
    }

    fun setReason(value: String) {
        builder.setReason(value)
    }

    fun setExtra(value: ByteString) {
        builder.setExtra(value)
    }
}
