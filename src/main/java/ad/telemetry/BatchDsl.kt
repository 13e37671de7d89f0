/*
 * Fills the repeated batch field of a Batch.Builder given to Factory.create. addAll appends
 * Telemetry items, clear empties the field, and build() returns the resulting Batch.
 */
package ad.telemetry

import com.google.protobuf.kotlin.DslList
import com.google.protobuf.kotlin.DslProxy
import com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode

@OptIn(OnlyForUseByGeneratedProtoCode::class)
class BatchDsl private constructor(
    private val builder: Batch.Builder
) {

    companion object Factory {
        fun create(builder: Batch.Builder): BatchDsl =
            BatchDsl(builder)
    }

    fun build(): Batch {
        return builder.build()
    }

    fun DslList<Telemetry, DslProxy>.addAll(values: Iterable<Telemetry>) {
        builder.addAllBatch(values)
    }

    /**
     * Drops every batch entry on the builder, so calling it before addAll replaces the list
     * instead of extending it.
     */
    fun DslList<Telemetry, DslProxy>.clear() {
        builder.clearBatch()
    }

    val batchList: DslList<Telemetry, DslProxy>
        get() {
            return DslList(builder.getBatchList())
        }
}
