package com.unity3d.ads.core.domain

import com.unity3d.ads.core.data.model.AdObject
import com.unity3d.ads.core.data.model.CacheResult
import com.unity3d.ads.core.extensions.elapsedMillis
import ad.telemetry.AssetRequest
import java.util.concurrent.CancellationException
import kotlin.time.TimeSource
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * Caches the assets specified by [assets] for the [adObject].
 * This fails if any of the assets marked as required fails to download.
 * Optional assets are cached in the background and do not affect the result.
 */
class CacheAssets(
    private val cacheFile: CacheFile,
    private val sendDiagnosticEvent: SendDiagnosticEvent,
) {

    private suspend fun cache(asset: AssetRequest, adObject: AdObject): CacheResult {
        return cacheFile(
            url = asset.url,
            adObject = adObject,
            filename = null,
            urlCacheTtl = asset.cacheTtl,
            isRequired = asset.required,
        )
    }

    suspend operator fun invoke(adObject: AdObject, assets: List<AssetRequest>): Boolean {
        val startTime = TimeSource.Monotonic.markNow()
        // Required assets gate the result; optional ones are only started after every required
        // asset succeeds.
        val (required, optional) = assets.partition { it.required }

        // If a required download throws, coroutineScope cancels the sibling downloads and the
        // exception becomes a failure here. An empty required list counts as success.
        val result = try {
            Result.success(coroutineScope {
                required.map { asset ->
                    async { cache(asset, adObject) }
                }.awaitAll()
            })
        } catch (cause: CancellationException) {
            // Rethrown so cancelling the caller stops this call instead of being reported as a
            // cache failure.
            throw cause
        } catch (cause: Throwable) {
            Result.failure(cause)
        }

        // A null value means success. Otherwise it is the reason sent with the failure event.
        val failure = result.fold(
            onSuccess = { results ->
                // name of the first required asset failure, if any.
                results.filterIsInstance<CacheResult.Failure>().firstOrNull()?.error?.name
            },
            onFailure = { throwable ->
                throwable.message ?: throwable::class.java.simpleName
            }
        )

        if (failure == null) {
            sendDiagnosticEvent(
                "native_asset_cache_success_time",
                startTime.elapsedMillis(),
                adObject = adObject,
            )
            // we launch them but we do not wait for them.
            // this will not block going to the next step.
            for (asset in optional) {
                // Launched in the ad's scope so these downloads outlive this call. Their errors
                // are dropped, except cancellation.
                adObject.adScope.launch {
                    try {
                        cache(asset, adObject)
                    } catch (cause: Throwable) {
                        if (cause is CancellationException) {
                            throw cause
                        }
                    }
                }
            }
        } else {
            sendDiagnosticEvent(
                "native_asset_cache_failure_time",
                startTime.elapsedMillis(),
                mapOf("reason_debug" to failure),
                adObject = adObject,
            )
        }

        // Optional downloads may still be running when this returns.
        return failure == null
    }
}
