/*
 * Creates an ad viewer web view for an ad object, wires it to a player and loads the ad URL,
 * reporting timing diagnostics at each stage. The container is created first and timed on its own.
 * After that, invoke gets a bridge and a player, hands the player to a callback, and stores the
 * encoded load data on the ad object. It then registers the invocation handlers and forwards
 * allowed PII updates into the player's scope. Only after all of this does it load the URL and
 * wait for the player's first load event. On any throwable, invoke clears the player from the ad
 * object if it is still set, destroys the player or the bare container, and rethrows.
 */
package com.unity3d.ads.core.domain

import android.util.Base64
import ad.telemetry.AdDataBundle
import ad.telemetry.AdPlayerOptions
import ad.telemetry.DiagnosticEventType
import com.unity3d.ads.adplayer.AdPlayer
import com.unity3d.ads.adplayer.WebViewBridge
import com.unity3d.ads.adplayer.WebViewContainer
import com.unity3d.ads.adplayer.model.LoadEvent
import com.unity3d.ads.core.data.model.AdObject
import com.unity3d.ads.core.data.model.AdViewerLoadData
import com.unity3d.ads.core.data.repository.DeviceInfoRepository
import com.unity3d.ads.core.extensions.elapsedMillis
import com.unity3d.ads.core.extensions.toBase64
import kotlin.coroutines.cancellation.CancellationException
import kotlin.time.DurationUnit
import kotlin.time.TimeSource
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.withContext

class LoadAdViewer(
    private val getWebViewContainer: GetWebViewContainerUseCase,
    private val getWebViewBridge: GetWebViewBridgeUseCase,
    private val getAdPlayer: GetAdPlayer,
    private val getHandleInvocationsFromAdViewer: HandleInvocationsFromAdViewer,
    private val deviceInfoRepository: DeviceInfoRepository,
    private val sendDiagnosticEvent: SendDiagnosticEvent,
) {
    private suspend fun createContainer(
        adObject: AdObject,
    ): WebViewContainer {
        // The mark is taken before the call and read after it whether creation succeeded or
        // failed. If creation throws after 120 ms, the failure-time event gets 120.0 and the
        // exception still propagates.
        val mark = TimeSource.Monotonic.markNow()
        // Cancellation is propagated right away without reporting a diagnostic
        val result = try {
            Result.success(getWebViewContainer(adObject.adScope, adObject))
        } catch (e: CancellationException) {
            throw e
        } catch (t: Throwable) {
            Result.failure(t)
        }
        val duration = mark.elapsedNow()
        sendDiagnosticEvent(
            if (result.isSuccess) {
                DiagnosticEventType.DIAGNOSTIC_EVENT_TYPE_NATIVE_WEBVIEW_SUCCESS_TIME
            } else {
                DiagnosticEventType.DIAGNOSTIC_EVENT_TYPE_NATIVE_WEBVIEW_FAILURE_TIME
            },
            duration.toDouble(DurationUnit.MILLISECONDS),
            adObject = adObject,
        )
        // Rethrows the original throwable only after the diagnostic has been sent, so callers see
        // the same exception.
        return result.getOrThrow()
    }

    /**
     * Uses the same timing pattern as createContainer, but reports load-file success or failure
     * events for the URL load.
     */
    private suspend fun loadUrl(
        adObject: AdObject,
        url: String,
        container: WebViewContainer,
    ) {
        val mark = TimeSource.Monotonic.markNow()
        // Cancellation is propagated right away without reporting a diagnostic
        val result = try {
            container.loadUrl(url)
            Result.success(Unit)
        } catch (e: CancellationException) {
            throw e
        } catch (t: Throwable) {
            Result.failure(t)
        }
        val duration = mark.elapsedNow()
        sendDiagnosticEvent(
            if (result.isSuccess) {
                DiagnosticEventType.DIAGNOSTIC_EVENT_TYPE_NATIVE_LOAD_FILE_SUCCESS_TIME
            } else {
                DiagnosticEventType.DIAGNOSTIC_EVENT_TYPE_NATIVE_LOAD_FILE_FAILURE_TIME
            },
            duration.toDouble(DurationUnit.MILLISECONDS),
            adObject = adObject,
        )
        result.getOrThrow()
    }

    suspend operator fun invoke(
        adObject: AdObject,
        adDataBundle: AdDataBundle,
        url: String,
        options: AdPlayerOptions,
        onPlayerCreated: (AdPlayer) -> Unit = { adPlayer ->
            adObject.adPlayer = adPlayer
        },
    ): AdPlayer {
        val adViewerContainer = createContainer(adObject = adObject)
        // Nullable so the catch block can tell whether a player was created, which decides what
        // gets destroyed.
        var adPlayer: AdPlayer? = null
        // Started after the container exists, so the create-ad-object time excludes container
        // creation.
        val mark = TimeSource.Monotonic.markNow()
        try {
            sendDiagnosticEvent(
                DiagnosticEventType.DIAGNOSTIC_EVENT_TYPE_NATIVE_LOAD_STARTED_AD_VIEWER,
                adObject = adObject
            )
            val webViewBridge = getWebViewBridge(
                container = adViewerContainer,
                adScope = adObject.adScope
            )
            adPlayer = getAdPlayer(
                webViewBridge,
                adViewerContainer,
                adObject,
                options,
            )
            onPlayerCreated(adPlayer)

            val adData = adDataBundle.adData.toBase64()
            // The session token is Base64 encoded from its bytes with NO_WRAP, so the output has
            // no line breaks. The other two fields use the toBase64 extension.
            val sessionToken = Base64.encodeToString(adDataBundle.sessionToken.toByteArray(), Base64.NO_WRAP)
            val adDataRefreshToken = adDataBundle.adDataRefreshToken.toBase64()
            val adViewerLoadData = AdViewerLoadData(url, adData, sessionToken, adDataRefreshToken)
            // Stored on the ad object before the exposed functions are built from the same values.
            adObject.adViewerLoadData = adViewerLoadData
            webViewBridge.setExposedFunctions(
                exposedFunctions = getHandleInvocationsFromAdViewer(
                    adData = adViewerLoadData.adData,
                    adDataRefreshToken = adViewerLoadData.adDataRefreshToken,
                    impressionConfiguration = adViewerLoadData.impressionConfiguration,
                    adObject = adObject,
                )
            )

            // The collector is launched in the player's scope, so it runs only as long as that
            // scope is active.
            deviceInfoRepository.allowedPii.onEach {
                adPlayer.onAllowedPiiChange(it.toByteArray())
            }.launchIn(adPlayer.scope)

            loadUrl(
                adObject = adObject,
                url = url,
                container = adViewerContainer
            )
            // Suspends until the player emits its first load event; later events are not read
            // here.
            val result = adPlayer.onLoadEvent.first()
            val creationTime = mark.elapsedMillis()
            if (result is LoadEvent.Error) {
                sendDiagnosticEvent(
                    DiagnosticEventType.DIAGNOSTIC_EVENT_TYPE_NATIVE_CREATE_AD_OBJECT_FAILURE_TIME,
                    creationTime,
                    adObject = adObject,
                )
                // The exception is caught by the block below, so a load error also triggers
                // cleanup.
                throw AdViewerLoadException(result.message)
            } else {
                sendDiagnosticEvent(
                    DiagnosticEventType.DIAGNOSTIC_EVENT_TYPE_NATIVE_CREATE_AD_OBJECT_SUCCESS_TIME,
                    creationTime,
                    adObject = adObject,
                )
            }
            return adPlayer
        } catch (t: Throwable) {
            // Cleared only if the ad object still holds this player. A custom callback that stored
            // nothing, or a different player, leaves the field untouched.
            if (adObject.adPlayer == adPlayer) {
                adObject.adPlayer = null
            }
            // NonCancellable lets cleanup run to completion even when the failure is a
            // cancellation of this coroutine.
            withContext(NonCancellable) {
                // Once a player exists it is destroyed instead of the container. If the player was
                // never created, only the container is destroyed.
                if (adPlayer != null) {
                    adPlayer.destroy()
                } else {
                    adViewerContainer.destroy()
                }
            }
            // Rethrows the original throwable, including cancellation, after cleanup.
            throw t
        }
    }
}
