/*
 * Tests which load failures SendLoadErrorEvent turns into LOAD_ERROR operative events and the
 * AssetLoadEvent payload each carries. Four failures are sent; only the mapped timeout and the
 * gateway failure reach EventEndpoint. A TestTimeSource gives the load time, and the ad's asset
 * tracker holds one failed required download.
 */
package com.unity3d.ads.core.domain.events

import ad.telemetry.AdFormat
import ad.telemetry.AssetLoadEvent
import ad.telemetry.OperativeEventErrorType
import ad.telemetry.OperativeEventType
import com.google.protobuf.ByteString
import com.unity3d.ads.core.data.model.CacheError
import com.unity3d.ads.core.data.model.CacheResult
import com.unity3d.ads.core.data.model.LoadResult
import com.unity3d.ads.core.data.model.exception.GatewayException
import com.unity3d.ads.core.data.model.exception.UnityAdsNetworkException
import com.unity3d.ads.core.domain.LoadContext
import com.unity3d.ads.core.domain.adObject
import com.unity3d.ads.core.log.Logger
import com.unity3d.services.core.network.EventEndpoint
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.TestTimeSource
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SendLoadErrorEventTest {
    private val send = SendLoadErrorEvent(GetOperativeEventApi(), Logger())
    private val session = ByteString.copyFromUtf8("session")

    @Test fun sendsLoadErrorWithAssetLoadPayload() = runBlocking {
        // The endpoint's list is shared across tests, so it is emptied first.
        EventEndpoint.operativeEvents.clear()
        val time = TestTimeSource()
        val ad = adObject().apply { playerServerId = "player-1" }
        // One required asset that failed after 5 ms gives mandatoryFilesRequested 1,
        // mandatoryFilesCached 0 and cachingTimeMs 5 below.
        ad.assetCacheTracker!!.record(true, CacheResult.Failure(CacheError.DOWNLOAD_FAILED), 5)
        // The context marks the load's start; advancing the clock 42 ms makes loadTimeMs 42.
        val context = LoadContext(time.markNow()).apply { adObject = ad }
        time += 42.milliseconds
        val token = ByteString.copyFromUtf8("err")

        // "timeout" maps to the TIMEOUT error type, reasonDebug becomes the message, and
        // isBannerAd makes the format BANNER.
        send(LoadResult.Failure("timeout", "msg", reasonDebug = "too slow", errorToken = token), session, context, isBannerAd = true)
        // Sent nothing: an unmapped reason, and a network failure that is not the gateway's.
        send(LoadResult.Failure("unknown"), session, context, false)
        send(LoadResult.Failure("timeout", throwable = UnityAdsNetworkException("offline")), session, null, false)
        // A gateway failure is sent even with no context; its message is taken from the exception.
        send(LoadResult.Failure("gateway", throwable = GatewayException("502")), session, null, false)

        // Destructuring throws if fewer than two events arrived.
        val (first, gateway) = EventEndpoint.operativeEvents
        assertEquals(OperativeEventType.OPERATIVE_EVENT_TYPE_LOAD_ERROR, first.eventType)
        assertEquals(listOf(session, ad.trackingToken, "player-1", AdFormat.AD_FORMAT_BANNER),
            listOf(first.sessionToken, first.trackingToken, first.playerServerId, first.adFormat))
        val expected = AssetLoadEvent.newBuilder().setErrorType(OperativeEventErrorType.OPERATIVE_EVENT_ERROR_TYPE_TIMEOUT)
            .setMessage("too slow").setErrorToken(token).setLoadTimeMs(42).setCacheHit(false).setCachedAssetSizeBytes(0)
            .setCachingTimeMs(5).setMandatoryFilesRequested(1).setMandatoryFilesCached(0).build()
        // The payload is parsed back so a mismatch shows which field differs.
        assertEquals(expected, expected.parserForType.parseFrom(first.additionalData))
        // Without a context the event has no tracking token and no load or caching fields.
        assertTrue(gateway.trackingToken.isEmpty)
        assertEquals(AssetLoadEvent.newBuilder().setErrorType(OperativeEventErrorType.OPERATIVE_EVENT_ERROR_TYPE_GATEWAY)
            .setMessage("502").build().toByteString(), gateway.additionalData)
    }
}
