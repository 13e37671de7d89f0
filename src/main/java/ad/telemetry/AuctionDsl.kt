package ad.telemetry

object AuctionDsl {

    /**
     * Builds a PlatformInfo; its only setter, setBid, takes a PlatformInfo.AndroidInfo value.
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

        fun setBid(value: PlatformInfo.AndroidInfo) {
            builder.setBid(value)
        }
    }
}
