/*
 * Reports a failed ad load as a load_error operative event. The invoke operator first maps the
 * failure to an error type with errorTypeFor, and a failure with no mapping sends nothing.
 * Otherwise it builds an AssetLoadEvent from the failure and the optional load context: message,
 * error token, elapsed load time and asset cache figures. It serializes that event and passes it,
 * with the session and tracking tokens, to the operative event API. Any exception other than
 * cancellation while building or sending is logged rather than thrown.
 */
package com.unity3d.ads.core.domain.events

import ad.telemetry.AdFormat
import ad.telemetry.AssetLoadEvent
import ad.telemetry.OperativeEventErrorType
import ad.telemetry.OperativeEventType
import ad.telemetry.TimingDsl
import com.google.protobuf.ByteString
import com.unity3d.ads.core.data.model.AssetCacheTracker
import com.unity3d.ads.core.data.model.LoadResult
import com.unity3d.ads.core.data.model.exception.GatewayException
import com.unity3d.ads.core.data.model.exception.UnityAdsNetworkException
import com.unity3d.ads.core.domain.LoadContext
import com.unity3d.ads.core.extensions.elapsedMillis
import com.unity3d.ads.core.log.Logger
import java.util.concurrent.CancellationException

class SendLoadErrorEvent(
    private val getOperativeEventApi: GetOperativeEventApi,
    private val logger: Logger,
) {
    suspend operator fun invoke(
        failure: LoadResult.Failure,
        sessionToken: ByteString,
        context: LoadContext?,
        isBannerAd: Boolean,
    ) {
        // Returning here, before any building, means unmapped reasons and non-gateway network
        // errors are dropped without a log entry.
        val errorType = errorTypeFor(failure) ?: return
        val adObject = context?.adObject
        try {
            // With no context or ad object the event is sent with an empty tracking token rather
            // than skipped.
            val trackingId = adObject?.trackingToken ?: ByteString.EMPTY

            val assetLoadEvent = TimingDsl.create(AssetLoadEvent.newBuilder()).apply {
                setErrorType(errorType)
                setMessage(messageFor(failure))

                val errorToken = failure.errorToken
                if (errorToken != null) {
                    setErrorToken(errorToken)
                }

                // loadTimeMs is set only when the load context recorded a start time; otherwise
                // the field stays unset.
                context?.startTime?.let { startTime ->
                    setLoadTimeMs(startTime.elapsedMillis().toLong())
                }

                // The snapshot is taken once, and setAssetCache copies only its non-null fields,
                // so absent figures stay unset instead of becoming zero.
                adObject?.assetCacheTracker?.snapshot()?.let { snapshot ->
                    setAssetCache(this, snapshot)
                }
            }.build()

            // Only banner loads carry an ad format; every other load passes null.
            getOperativeEventApi(
                OperativeEventType.OPERATIVE_EVENT_TYPE_LOAD_ERROR,
                sessionToken,
                trackingId,
                assetLoadEvent.toByteString(),
                adObject?.playerServerId,
                if (isBannerAd) AdFormat.AD_FORMAT_BANNER else null,
            )
        } catch (e: CancellationException) {
            // Rethrow cancellation instead of logging it.
            throw e
        } catch (e: Exception) {
            logger.error("Failed to send load_error operative event", e)
        }
    }

    private fun setAssetCache(assetLoadEvent: TimingDsl, assetCache: AssetCacheTracker.Snapshot){
        assetCache.cacheHit?.let{assetLoadEvent.setCacheHit(it)}
        assetCache.cachedAssetSizeBytes?.let{assetLoadEvent.setCachedAssetSizeBytes(it)}
        assetCache.cachingTimeMs?.let{assetLoadEvent.setCachingTimeMs(it)}
        assetCache.mandatoryFilesRequested?.let{assetLoadEvent.setMandatoryFilesRequested(it)}
        assetCache.mandatoryFilesCached?.let{assetLoadEvent.setMandatoryFilesCached(it)}
    }

    /**
     * A throwable takes priority even when its message is null: a throwable with no message plus
     * reasonDebug "x" yields "", not "x".
     */
    private fun messageFor(failure: LoadResult.Failure): String =
        failure.throwable?.let { it.message ?: "" } ?: failure.reasonDebug ?: failure.message ?: ""

    companion object {
        fun errorTypeFor(failure: LoadResult.Failure): OperativeEventErrorType? {
            // Network failures other than gateway errors are not reported as load errors.
            val hasThrowable = failure.throwable != null
            // A GatewayException that is also a UnityAdsNetworkException is not excluded and still
            // reaches the reason mapping.
            val isNonGatewayNetworkError = failure.throwable !is GatewayException && failure.throwable is UnityAdsNetworkException
            if (hasThrowable && isNonGatewayNetworkError) return null
            // Reasons must match exactly. "timeout" and "timeout_initialization" both give
            // TIMEOUT, four reasons collapse to DOWNLOAD_FAILED, and a null or unlisted reason
            // gives null, so nothing is sent.
            return when (failure.reason) {
                "timeout" -> OperativeEventErrorType.OPERATIVE_EVENT_ERROR_TYPE_TIMEOUT
                "no_webview_entry_point" -> OperativeEventErrorType.OPERATIVE_EVENT_ERROR_TYPE_DOWNLOAD_FAILED
                "timeout_initialization" -> OperativeEventErrorType.OPERATIVE_EVENT_ERROR_TYPE_TIMEOUT
                "invalid_url" -> OperativeEventErrorType.OPERATIVE_EVENT_ERROR_TYPE_DOWNLOAD_FAILED
                "adviewer" -> OperativeEventErrorType.OPERATIVE_EVENT_ERROR_TYPE_AD_VIEWER
                "gateway" -> OperativeEventErrorType.OPERATIVE_EVENT_ERROR_TYPE_GATEWAY
                "invalid_admarkup" -> OperativeEventErrorType.OPERATIVE_EVENT_ERROR_TYPE_INVALID_AD_MARKUP
                "webview_assets_cache" -> OperativeEventErrorType.OPERATIVE_EVENT_ERROR_TYPE_DOWNLOAD_FAILED
                "asset_cache" -> OperativeEventErrorType.OPERATIVE_EVENT_ERROR_TYPE_DOWNLOAD_FAILED
                else -> null
            }
        }
    }
}
