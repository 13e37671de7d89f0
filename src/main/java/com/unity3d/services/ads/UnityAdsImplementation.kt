/*
 * Turns the object id into a 16-byte opportunity id, sends a LoadRequest to AdServer and wraps the
 * parsed AdResponse in an AdObject with its own coroutine scope. Once the assets are cached, the
 * ad gets a DeferredAdPlayer and a TTL job, becomes LOADED and goes into AdRepository, where
 * UnityAdsSDK.show finds it. Any exception but cancellation becomes a LoadResult.Failure.
 */
package com.unity3d.services.ads

import ad.telemetry.AdResponse
import ad.telemetry.LoadRequest
import ad.telemetry.PublicErrorCode
import com.google.protobuf.ByteString
import com.unity3d.ads.UnityAdsError
import com.unity3d.ads.UnityAdsLoadOptions
import com.unity3d.ads.adplayer.DeferredAdPlayer
import com.unity3d.ads.core.data.datasource.CurrentActivityDataSource
import com.unity3d.ads.core.data.model.AdObject
import com.unity3d.ads.core.data.model.AdObjectState
import com.unity3d.ads.core.data.model.LoadResult
import com.unity3d.ads.core.data.model.exception.GatewayException
import com.unity3d.ads.core.data.model.exception.UnityAdsNetworkException
import com.unity3d.ads.core.data.repository.AdRepository
import com.unity3d.ads.core.domain.CacheAssets
import com.unity3d.ads.core.domain.InternalLoadListener
import com.unity3d.ads.core.domain.LoadAdViewer
import com.unity3d.ads.core.domain.LoadContext
import com.unity3d.ads.core.domain.events.SendLoadErrorEvent
import com.unity3d.ads.core.extensions.toByteString
import com.unity3d.services.core.di.ServiceProvider
import com.unity3d.services.core.network.AdServer
import java.util.UUID
import kotlin.coroutines.cancellation.CancellationException
import kotlin.time.TimeSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The SDK's own load: asks the ad server for an ad for the placement, caches the ad's assets and
 * makes its ad player, which loads the ad viewer only when the ad is shown. The ad expires when the
 * server's time to live has passed unshown. A failure goes out as a load error event and to the
 * listener.
 */
class UnityAdsImplementation(
    private val adRepository: AdRepository,
    private val cacheAssets: CacheAssets,
    private val loadAdViewer: LoadAdViewer,
    private val sendLoadErrorEvent: SendLoadErrorEvent,
) {
    init {
        // Tracks the app's activities from the first load on, so that a show finds the one in front.
        ServiceProvider.get<CurrentActivityDataSource>()
    }

    suspend fun load(placementId: String, loadOptions: UnityAdsLoadOptions, listener: InternalLoadListener) {
        val loadContext = LoadContext(TimeSource.Monotonic.markNow())
        var sessionToken = ByteString.EMPTY
        val adObject = try {
            // A malformed id makes UUID.fromString throw, and the catch reports it with reason
            // internal.
            val opportunityId = UUID.fromString(loadOptions.objectId).toByteString()
            // Extra values of any type are sent as strings, so an Int 5 goes as "5"; without a
            // load configuration no extras are put.
            val request = LoadRequest.newBuilder().setPlacementId(placementId).setOpportunityId(opportunityId)
                .putAllExtras(loadOptions.loadConfiguration?.extras.orEmpty().mapValues { it.value.toString() })
                .build()
            val response = AdResponse.parseFrom(AdServer.load(request.toByteArray()))
            sessionToken = response.adDataBundle.sessionToken
            val adObject = AdObject(
                opportunityId, placementId, response.trackingToken, CoroutineScope(SupervisorJob() + Dispatchers.Default),
            )
            loadContext.adObject = adObject
            // A false result becomes a LoadException, whose asset_cache failure the catch passes
            // on unchanged.
            if (!cacheAssets(adObject, response.assetsList)) {
                throw LoadException(LoadResult.Failure("asset_cache", "The ad's assets could not be cached."))
            }
            // The lambda is the deferred player's factory: it gets the response back and hands its
            // bundle, viewer URL and player options to loadAdViewer, with the callback for the
            // created player.
            adObject.adPlayer = DeferredAdPlayer(adObject.adScope, response) { ad, onPlayerCreated ->
                loadAdViewer(adObject, ad.adDataBundle, ad.adViewerUrl, ad.adPlayerOptions, onPlayerCreated)
            }
            adObject.state.value = AdObjectState.LOADED
            // With a ttlMillis of 60000, an ad still unshown after a minute turns EXPIRED. If show
            // has already moved it to SHOWING, the compare-and-set fails and the state stays.
            adObject.adScope.launch {
                delay(response.ttlMillis)
                adObject.state.compareAndSet(AdObjectState.LOADED, AdObjectState.EXPIRED)
            }
            adRepository.addAd(adObject)
            adObject
        } catch (e: CancellationException) {
            // Rethrown before the generic catch, so a cancelled load sends no error event and no
            // onAdLoadFail.
            throw e
        } catch (e: Exception) {
            // Other exceptions are classed by type: a GatewayException, for example, gives reason
            // gateway with its own message.
            val failure = (e as? LoadException)?.failure ?: LoadResult.Failure(
                reason = when (e) {
                    is GatewayException -> "gateway"
                    is UnityAdsNetworkException -> "network"
                    else -> "internal"
                },
                message = e.message,
                throwable = e,
            )
            // Null when the failure came before the ad was made; otherwise this cancels anything
            // started in the ad's scope.
            loadContext.adObject?.adScope?.cancel()
            sendLoadErrorEvent(failure, sessionToken, loadContext, isBannerAd = false)
            // The message takes the failure's message, else its reason: a failed asset cache reads
            // "Ad load failed: The ad's assets could not be cached."
            listener.onAdLoadFail(
                UnityAdsError(
                    PublicErrorCode.PUBLIC_ERROR_CODE_LOAD_FAILED.number,
                    "Ad load failed: ${failure.message ?: failure.reason}",
                ),
            )
            return
        }
        // Outside the try: what the listener throws is not a load failure.
        listener.onAdLoaded(adObject)
    }

    private class LoadException(val failure: LoadResult.Failure) : Exception(failure.message)

    companion object {
        @JvmStatic
        fun getInstance(): UnityAdsImplementation = ServiceProvider.get()
    }
}
