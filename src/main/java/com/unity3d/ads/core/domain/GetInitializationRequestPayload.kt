/*
 * Fills an InitializationRequestPayload builder from the device, the application context, the
 * session and the quick capabilities, then builds it. Every part that depends on something that
 * may be missing is set only when that thing is present.
 */
package com.unity3d.ads.core.domain

import ad.telemetry.InitializationRequestPayload
import ad.telemetry.PlatformInfo
import ad.telemetry.SdkInfo
import ad.telemetry.SdkInitDsl
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.capability.GatherQuickCapabilities
import com.unity3d.services.core.properties.ApplicationContextProvider
import java.util.Locale

/**
 * Builds the payload of the initialization request: the app's package and version, the locale, the
 * session's game and the device's quick capabilities.
 */
class GetInitializationRequestPayload(
    private val contextProvider: ApplicationContextProvider,
    private val sessionRepository: SessionRepository,
    private val gatherQuickCapabilities: GatherQuickCapabilities,
) {
    suspend operator fun invoke(): InitializationRequestPayload =
        SdkInitDsl.create(InitializationRequestPayload.newBuilder()).apply {
            setLocale(Locale.getDefault().toLanguageTag())
            // Without an application context, both package name and app version stay unset.
            contextProvider.applicationContext?.let { context ->
                setPackageName(context.packageName)
                // A null versionName leaves the app version unset.
                context.packageManager.getPackageInfo(context.packageName, 0).versionName?.let { setAppVersion(it) }
            }
            // The game id is set only once the session has one.
            sessionRepository.gameId?.let { setPlatformInfo(SdkInfo.newBuilder().setGameId(it).build()) }
            // gatherQuickCapabilities is suspend, so building the payload can suspend here.
            setRegion(PlatformInfo.newBuilder().setAndroid(gatherQuickCapabilities()).build())
        }.build()
}
