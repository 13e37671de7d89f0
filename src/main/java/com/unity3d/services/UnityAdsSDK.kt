/*
 * Looks the ad up in AdRepository by the show options' object id and moves its state from LOADED
 * to SHOWING. It waits up to SHOW_TIMEOUT_MILLIS for the player's requestShow, then shows the
 * player and relays its event flow to the listener. Once the state has changed, every exit runs
 * the finally block, which marks the ad SHOWN, reports a removed task, stops the detection service
 * and destroys the player.
 */
package com.unity3d.services

import com.unity3d.ads.UnityAds
import com.unity3d.ads.UnityAdsShowOptions
import com.unity3d.ads.adplayer.AdTaskRemovalDetectionService
import com.unity3d.ads.adplayer.AndroidShowOptions
import com.unity3d.ads.adplayer.DisplayRecovererFactory
import com.unity3d.ads.core.data.model.AdObjectState
import com.unity3d.ads.core.data.model.Listeners
import com.unity3d.ads.core.data.model.ShowEvent
import com.unity3d.ads.core.data.repository.AdRepository
import com.unity3d.ads.core.domain.SendDiagnosticEvent
import com.unity3d.services.core.di.ServiceProvider
import com.unity3d.services.core.properties.ClientProperties
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.transformWhile
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

/**
 * The SDK's own show: finds the loaded ad, has its player get ready and show it, and passes the
 * player's show events on to the listener until the show ends. While the ad shows, the task removal
 * service runs and, where the session allows, a display recoverer watches the display.
 */
class UnityAdsSDK(
    private val adRepository: AdRepository = ServiceProvider.get(),
    private val displayRecovererFactory: DisplayRecovererFactory = ServiceProvider.get(),
    private val sendDiagnosticEvent: SendDiagnosticEvent = ServiceProvider.get(),
) {
    suspend fun show(placementId: String, showOptions: UnityAdsShowOptions, listener: Listeners) {
        val opportunityId = showOptions.objectId.orEmpty()
        val adObject = adRepository.getAd(opportunityId)
        val adPlayer = adObject?.adPlayer
        val context = ClientProperties.getApplicationContext()
        if (adObject == null || adPlayer == null || context == null) {
            return listener.onError(placementId, UnityAds.UnityAdsShowError.INTERNAL_ERROR, "No loaded ad for this show.")
        }
        if (adObject.state.value == AdObjectState.EXPIRED) {
            return listener.onError(placementId, UnityAds.UnityAdsShowError.EXPIRED, "The ad has expired.")
        }
        // The compare-and-set lets only one of two concurrent shows of an ad through. An ad
        // already SHOWING or SHOWN, or one that expired after the check above, gets
        // ALREADY_SHOWING.
        if (!adObject.state.compareAndSet(AdObjectState.LOADED, AdObjectState.SHOWING)) {
            return listener.onError(placementId, UnityAds.UnityAdsShowError.ALREADY_SHOWING, "The ad is showing or was shown.")
        }

        // Started before the try so that the finally block stops it on every path.
        AdTaskRemovalDetectionService.start(context)
        try {
            // Only requestShow is timed: past 10,000 ms withTimeout throws
            // TimeoutCancellationException, the show never starts and the listener gets TIMEOUT.
            withTimeout(SHOW_TIMEOUT_MILLIS) {
                adPlayer.requestShow(showOptions.toMap())
            }
            // Falls back to the application context when the ad kept no activity or the activity
            // has been collected.
            val androidShowOptions = AndroidShowOptions(adObject.activity?.get() ?: context)
            // coroutineScope waits for all its children, so anything the recoverer launches in
            // this scope would hold the show open if it were not cancelled after the flow ends.
            coroutineScope {
                displayRecovererFactory.create(opportunityId, adObject, androidShowOptions, this)
                adPlayer.onShowEvent
                    .onStart { adPlayer.show(androidShowOptions) }
                    .transformWhile { event ->
                        emit(event)
                        // The ending event is emitted before the flow stops, so the listener still
                        // gets onComplete or onError; Started and Clicked keep the flow going.
                        event !is ShowEvent.Completed && event !is ShowEvent.Error
                    }
                    .collect { event ->
                        when (event) {
                            ShowEvent.Started -> listener.onStart(placementId)
                            ShowEvent.Clicked -> listener.onClick(placementId)
                            is ShowEvent.Completed -> listener.onComplete(placementId, event.state)
                            is ShowEvent.Error ->
                                listener.onError(placementId, UnityAds.UnityAdsShowError.INTERNAL_ERROR, event.message)
                        }
                    }
                // The show is over: so is the display recoverer's watch.
                coroutineContext.cancelChildren()
            }
            adPlayer.dispatchShowCompleted()
        } catch (e: TimeoutCancellationException) {
            // A timeout is a kind of cancellation, so this catch must come before the
            // CancellationException one, or a timeout would be rethrown.
            listener.onError(placementId, UnityAds.UnityAdsShowError.TIMEOUT, "The ad viewer did not get ready in time.")
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            listener.onError(placementId, UnityAds.UnityAdsShowError.INTERNAL_ERROR, e.message ?: e.toString())
        } finally {
            // Set on every path, so the ad cannot be shown twice, and the expiry job's
            // compare-and-set from LOADED no longer matches.
            adObject.state.value = AdObjectState.SHOWN
            // NonCancellable keeps this cleanup from being cut short at a suspension point when
            // the show was cancelled.
            withContext(NonCancellable) {
                if (AdTaskRemovalDetectionService.consumeTaskRemoved()) {
                    sendDiagnosticEvent("native_show_task_removed", adObject = adObject)
                }
                AdTaskRemovalDetectionService.stop(context)
                adPlayer.destroy()
            }
        }
    }

    /**
     * Only present values are put: with no object id and no show configuration, requestShow gets
     * an empty map.
     */
    private fun UnityAdsShowOptions.toMap(): Map<String, Any> = buildMap {
        objectId?.let { put("objectId", it) }
        showConfiguration?.customRewardServerId?.let { put("customRewardServerId", it) }
        showConfiguration?.extraParameters?.let { put("extras", it) }
    }

    companion object {
        const val SHOW_TIMEOUT_MILLIS = 10_000L
    }
}
