package com.unity3d.ads.core.domain.capability

import ad.telemetry.PlatformInfo.AndroidInfo

/**
 * Get any quick capabilities that can easily be determined at runtime without more effortful calculations or heavy permissions
 */
interface GatherQuickCapabilities {
    operator fun invoke(): AndroidInfo
}
