/*
 * Fills name, id, type and url on a Privacy.Builder from Factory.create and returns the Privacy
 * from build(). type takes a MediationProvider value.
 */
package ad.telemetry

class ProviderDsl private constructor(
    private val builder: Privacy.Builder
) {

    companion object Factory {
        fun create(builder: Privacy.Builder): ProviderDsl =
            ProviderDsl(builder)
    }

    fun build(): Privacy {
        return builder.build()
    }

    fun setName(value: String) {
        builder.setName(value)
    }

    fun setId(value: String) {
        builder.setId(value)
    }

    fun setType(value: MediationProvider) {
        builder.setType(value)
    }

    fun setUrl(value: String) {
        builder.setUrl(value)
    }
}
