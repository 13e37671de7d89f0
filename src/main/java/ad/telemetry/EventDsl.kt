/*
 * Wraps a Pagination.Builder from Factory.create. setCount, setLimit and setOffset write into it,
 * and build() returns the Pagination.
 */
package ad.telemetry

class EventDsl private constructor(
    private val builder: Pagination.Builder
) {

    companion object Factory {
        fun create(builder: Pagination.Builder): EventDsl =
            EventDsl(builder)
    }

    fun build(): Pagination {
        return builder.build()
    }

    fun setCount(value: Int) {
        builder.setCount(value)
    }

    fun setLimit(value: Int) {
        builder.setLimit(value)
    }

    fun setOffset(value: Int) {
        builder.setOffset(value)
    }
}
