package com.unity3d.ads.adplayer

import com.unity3d.ads.core.data.repository.FocusRepository
import com.unity3d.ads.core.data.repository.OrientationRepository
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.SendDiagnosticEvent
import com.unity3d.services.core.properties.ApplicationContextProvider

/**
 * The feature flag is read on every create call, not once when the factory is built.
 */
fun displayRecovererFactory(
    sessionRepository: SessionRepository,
    focusRepository: FocusRepository,
    sendDiagnosticEvent: SendDiagnosticEvent,
    contextProvider: ApplicationContextProvider,
    orientationRepository: OrientationRepository
): DisplayRecovererFactory = DisplayRecovererFactory { opportunityId, adObject, showOptions, coroutineScope ->
    if (sessionRepository.featureFlags.isDisplayRecovererEnabled()) {
        // Returns null when no application context is available
        val applicationContext = contextProvider.applicationContext
            ?: return@DisplayRecovererFactory null

        DisplayRecoverer(
            opportunityId, adObject, sessionRepository, focusRepository, sendDiagnosticEvent,
            applicationContext, orientationRepository, showOptions
        ).also {
            // Started in the caller's scope before being returned, so its work lives only as long
            // as that scope.
            it.start(coroutineScope)
        }
    } else null
}
