/*
 * Exposes the four counts of a Limit.Builder (minCount, maxCount, currentCount and resetCount) as
 * properties that read and write the builder directly. build() produces the Limit.
 */
package ad.telemetry

class LimitDsl private constructor(
    private val builder: Limit.Builder
) {

    companion object Factory {
        fun create(builder: Limit.Builder): LimitDsl =
            LimitDsl(builder)
    }

    fun build(): Limit {
        return builder.build()
    }

    /**
     * No check here ties the counts together, so a minCount above maxCount is stored as given.
     */
    var minCount: Int
        get() = builder.getMinCount()
        set(value) {
            builder.setMinCount(value)
        }

    var maxCount: Int
        get() = builder.getMaxCount()
        set(value) {
            builder.setMaxCount(value)
        }

    var currentCount: Int
        get() = builder.getCurrentCount()
        set(value) {
            builder.setCurrentCount(value)
        }

    var resetCount: Int
        get() = builder.getResetCount()
        set(value) {
            builder.setResetCount(value)
        }
}
