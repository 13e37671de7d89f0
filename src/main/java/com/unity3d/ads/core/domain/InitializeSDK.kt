package com.unity3d.ads.core.domain

import ad.telemetry.InitializationResponse
import android.content.Context
import com.unity3d.ads.core.data.repository.FeatureFlags
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.work.EnqueueDiagnosticEventJob
import com.unity3d.services.core.network.AdServer
import com.unity3d.services.core.properties.ClientProperties
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The SDK's initialization with an application context: keeps the context and the game, sends the
 * init request to the ad server and keeps the game's configuration and feature flags it answers in
 * the session. The diagnostic events that waited for a context then leave, [invoke]'s callback hears
 * the outcome, and the signals the initialization does not need are warmed.
 */
class InitializeSDK(
    private val scope: CoroutineScope,
    private val sessionRepository: SessionRepository,
    private val initializationRequestPayload: SharedInitializationRequestPayload,
    private val enqueueDiagnosticEventJob: EnqueueDiagnosticEventJob,
    private val warmNonInitSignals: WarmNonInitSignals,
) {
    operator fun invoke(context: Context, gameId: String, onComplete: (Throwable?) -> Unit) {
        ClientProperties.setApplicationContext(context)
        sessionRepository.gameId = gameId
        scope.launch {
            val outcome = runCatching {
                val payload = initializationRequestPayload.build()
                val response = InitializationResponse.parseFrom(AdServer.initialize(payload.toByteArray()))
                sessionRepository.nativeConfiguration = response.nativeConfiguration
                sessionRepository.featureFlags = FeatureFlags(
                    workManagerFallbackEnabled = response.getFeatureFlagsOrDefault(WORK_MANAGER_FALLBACK_FLAG, false),
                    displayRecovererEnabled = response.getFeatureFlagsOrDefault(DISPLAY_RECOVERER_FLAG, false),
                )
                enqueueDiagnosticEventJob()
            }
            onComplete(outcome.exceptionOrNull())
            if (outcome.isSuccess) warmNonInitSignals()
        }
    }

    private companion object {
        /** The names the ad server gives the feature flags. */
        const val WORK_MANAGER_FALLBACK_FLAG = "work_manager_fallback"
        const val DISPLAY_RECOVERER_FLAG = "display_recoverer"
    }
}
