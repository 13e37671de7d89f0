/*
 * Holds throttle settings on a Throttle.Builder from Factory.create. The counts and rates are
 * read-write properties, enabled is set-only, and build() returns the Throttle.
 */
package ad.telemetry

class ThrottleDsl private constructor(
    private val builder: Throttle.Builder
) {

    companion object Factory {
        fun create(builder: Throttle.Builder): ThrottleDsl =
            ThrottleDsl(builder)
    }

    fun build(): Throttle {
        return builder.build()
    }

    var maxCount: Int
        get() = builder.getMaxCount()
        set(value) {
            builder.setMaxCount(value)
        }

    /**
     * The rate is a Float, so fractional rates such as 0.5 are kept, and nothing here checks its
     * sign or range.
     */
    var maxRate: Float
        get() = builder.getMaxRate()
        set(value) {
            builder.setMaxRate(value)
        }

    var windowSize: Int
        get() = builder.getWindowSize()
        set(value) {
            builder.setWindowSize(value)
        }

    var refillRate: Float
        get() = builder.getRefillRate()
        set(value) {
            builder.setRefillRate(value)
        }

    var burst: Int
        get() = builder.getBurst()
        set(value) {
            builder.setBurst(value)
        }

    /**
     * The flag is write-only here and cannot be read back through this wrapper.
     */
    fun setEnabled(value: Boolean) {
        builder.setEnabled(value)
    }
}
