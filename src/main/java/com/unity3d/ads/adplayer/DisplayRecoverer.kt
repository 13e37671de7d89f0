package com.unity3d.ads.adplayer

import android.content.Context
import com.unity3d.ads.core.data.model.AdObject
import com.unity3d.ads.core.data.repository.FocusRepository
import com.unity3d.ads.core.data.repository.OrientationRepository
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.SendDiagnosticEvent
import com.unity3d.services.core.properties.ApplicationContextProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch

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

/**
 * Keeps one show's ad on its display: passes the show activity's focus changes on to the ad player,
 * and when the orientation changes during the show, shows the ad viewer again on the new display
 * and reports that it did.
 */
class DisplayRecoverer(
    private val opportunityId: String,
    private val adObject: AdObject?,
    private val sessionRepository: SessionRepository,
    private val focusRepository: FocusRepository,
    private val sendDiagnosticEvent: SendDiagnosticEvent,
    @Suppress("unused") private val context: Context,
    private val orientationRepository: OrientationRepository,
    private val showOptions: AndroidShowOptions,
) {
    /** Watches from now until [scope] ends, which it does when the show is over. */
    fun start(scope: CoroutineScope) {
        scope.launch(start = CoroutineStart.UNDISPATCHED) {
            focusRepository.focusChanges
                .filter { it.activity === showOptions.context }
                .collect { adObject?.adPlayer?.sendFocusChange(it.hasFocus) }
        }
        scope.launch(start = CoroutineStart.UNDISPATCHED) {
            orientationRepository.orientation.drop(1).collect { orientation ->
                adObject?.adPlayer?.show(showOptions)
                sendDiagnosticEvent(
                    "native_display_recovered",
                    diagnosticContext = mapOf(
                        "opportunity_id" to opportunityId,
                        "orientation" to orientation.toString(),
                        "game_id" to sessionRepository.gameId.orEmpty(),
                    ),
                    adObject = adObject,
                )
            }
        }
    }
}
