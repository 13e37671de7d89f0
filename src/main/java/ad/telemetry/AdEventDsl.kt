/*
 * Collects AdEvent fields on an AdEvent.Builder that Factory.create receives and keeps. Each
 * setter writes straight into that builder, and build() turns its current state into an AdEvent. A
 * field set twice keeps the last value. The builder stays live after build(), so later calls
 * affect only later builds.
 */
package ad.telemetry

import com.google.protobuf.ByteString
import com.google.protobuf.kotlin.DslList
import com.google.protobuf.kotlin.DslMap
import com.google.protobuf.kotlin.DslProxy
import com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode

/**
 * Needed because stringTagsMap and tagsList call DslMap and DslList constructors that are reserved
 * for generated proto code.
 */
@OptIn(OnlyForUseByGeneratedProtoCode::class)
class AdEventDsl private constructor(
    private val builder: AdEvent.Builder
) {

    companion object Factory {
        fun create(builder: AdEvent.Builder): AdEventDsl =
            AdEventDsl(builder)
    }

    fun build(): AdEvent {
        return builder.build()
    }

    fun setSource(value: Source) {
        builder.setSource(value)
    }

    fun setName(value: String) {
        builder.setName(value)
    }

    fun setPayload(value: ByteString) {
        builder.setPayload(value)
    }

    fun setPriority(value: Int) {
        builder.setPriority(value)
    }

    fun setType(value: EventType) {
        builder.setType(value)
    }

    fun setRetries(value: Int) {
        builder.setRetries(value)
    }

    fun setExtra(value: ByteString) {
        builder.setExtra(value)
    }

    fun setEnabled(value: Boolean) {
        builder.setEnabled(value)
    }

    fun setPlacement(value: String) {
        builder.setPlacement(value)
    }

    fun setAdUnit(value: String) {
        builder.setAdUnit(value)
    }

    fun setRequestId(value: String) {
        builder.setRequestId(value)
    }

    fun setValue(value: Double) {
        builder.setValue(value)
    }

    fun setStatus(value: SessionEvent) {
        builder.setStatus(value)
    }

    /**
     * The receiver map is not read: the pair goes into the builder's string tags and shows up in
     * the next stringTagsMap read.
     */
    fun DslMap<String, String, DslProxy>.put(key: String, value: String) {
        builder.putStringTags(key, value)
    }

    val stringTagsMap: DslMap<String, String, DslProxy>
        get() {
            return DslMap(builder.getStringTagsMap())
        }

    /**
     * Appends values in iteration order to the builder's tags, whichever list is the receiver.
     */
    fun DslList<String, DslProxy>.addAllTags(values: Iterable<String>) {
        builder.addAllTags(values)
    }

    val tagsList: DslList<String, DslProxy>
        get() {
            return DslList(builder.getTagsList())
        }
}
