package com.unity3d.ads.core.data.repository

import ad.telemetry.AllowedPii
import kotlinx.coroutines.flow.MutableStateFlow

/** The device values the ad viewer may read; it is told each change of what it may read. */
class DeviceInfoRepository {
    val allowedPii = MutableStateFlow(AllowedPii.getDefaultInstance())
}
