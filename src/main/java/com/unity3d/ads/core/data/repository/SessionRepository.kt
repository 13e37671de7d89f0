package com.unity3d.ads.core.data.repository

import ad.telemetry.NativeConfiguration

/** What the SDK holds for this session: the game, the configuration the server sent, the feature flags. */
class SessionRepository {
    @Volatile var gameId: String? = null
    @Volatile var nativeConfiguration: NativeConfiguration = NativeConfiguration.getDefaultInstance()
    @Volatile var featureFlags: FeatureFlags = FeatureFlags()
}

/** Switches the server turns on for this session. */
data class FeatureFlags(
    val workManagerFallbackEnabled: Boolean = false,
    val displayRecovererEnabled: Boolean = false,
) {
    fun isDisplayRecovererEnabled(): Boolean = displayRecovererEnabled
}
