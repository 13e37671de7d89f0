/*
 * Builds platform messages in two ways. createAndroidInfo runs a caller's block against a fresh
 * AndroidInfo builder and builds the result. AuctionValue wraps a PlatformInfo.Builder that
 * Factory.create hands over. An AndroidInfo made by the first is the type that
 * AuctionValue.setAndroid accepts.
 */
package ad.telemetry

import com.google.protobuf.kotlin.DslList
import com.google.protobuf.kotlin.DslProxy

object AuctionDsl {

    /**
     * Builds a PlatformInfo.AndroidInfo: capabilities.addAll in the block adds to its capability
     * list.
     */
    fun createAndroidInfo(block: AndroidInfoDsl.() -> Unit): PlatformInfo.AndroidInfo =
        AndroidInfoDsl(PlatformInfo.AndroidInfo.newBuilder()).apply(block).build()

    class AndroidInfoDsl internal constructor(
        private val builder: PlatformInfo.AndroidInfo.Builder
    ) {
        // It has only a private constructor and an empty body, so nothing outside it can create
        // one. It serves only as a type argument that ties the addAll extension to the
        // capabilities list.
        class CapabilitiesProxy private constructor() : DslProxy()

        val capabilities: DslList<PlatformInfo.AndroidInfo.Capability, CapabilitiesProxy>
            get() = DslList(builder.getCapabilitiesList())

        fun DslList<PlatformInfo.AndroidInfo.Capability, CapabilitiesProxy>.addAll(
            values: Iterable<PlatformInfo.AndroidInfo.Capability>
        ) {
            builder.addAllCapabilities(values)
        }

        fun build(): PlatformInfo.AndroidInfo = builder.build()
    }

    /**
     * Builds a PlatformInfo; its only setter, setAndroid, takes a PlatformInfo.AndroidInfo value.
     */
    class AuctionValue private constructor(
        private val builder: PlatformInfo.Builder
    ) {

        companion object Factory {
            fun create(builder: PlatformInfo.Builder): AuctionValue =
                AuctionValue(builder)
        }

        fun build(): PlatformInfo {
            return builder.build()
        }

        fun setAndroid(value: PlatformInfo.AndroidInfo) {
            builder.setAndroid(value)
        }
    }
}
