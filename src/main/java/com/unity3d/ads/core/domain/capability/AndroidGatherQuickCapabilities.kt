/*
 * Merges the distinct capabilities reported by all checkers into one AndroidInfo. The lazy
 * property calls the checkers only on the first invoke, and later calls return the cached object.
 */
package com.unity3d.ads.core.domain.capability

import ad.telemetry.AuctionDsl
import ad.telemetry.PlatformInfo.AndroidInfo

internal class AndroidGatherQuickCapabilities(
    private val checkers: List<CapabilitiesChecker>,
) : GatherQuickCapabilities {
    private val capabilities: AndroidInfo by lazy {
        AuctionDsl.createAndroidInfo {
            // Add the distinct capabilities reported by all checkers
            capabilities.addAll(checkers.flatMap { checker -> checker.invoke() }.distinct())
        }
    }

    override operator fun invoke(): AndroidInfo = capabilities
}
