/*
 * Robolectric tests of loading and showing the WebView ad player: LoadAdViewer loading the ad
 * viewer page and emitting diagnostics, cleanup when the page fails, the insets message sent to
 * the page, DeferredAdPlayer sharing one load between callers, and the display recoverer factory.
 * Every test starts from initializeSdk and uses a real response fetched from AdServer with the
 * ad's ids. Diagnostic events are read from EventEndpoint, which diagnosticTypes clears on each
 * read, and dropSentEvents runs after every test. Suspend calls run through onWorker, and results
 * that arrive later are polled with awaitValue.
 */
package com.unity3d.ads.adplayer

import ad.telemetry.AdResponse
import ad.telemetry.DiagnosticEventType.DIAGNOSTIC_EVENT_TYPE_NATIVE_CREATE_AD_OBJECT_FAILURE_TIME
import ad.telemetry.DiagnosticEventType.DIAGNOSTIC_EVENT_TYPE_NATIVE_CREATE_AD_OBJECT_SUCCESS_TIME
import ad.telemetry.DiagnosticEventType.DIAGNOSTIC_EVENT_TYPE_NATIVE_LOAD_FILE_SUCCESS_TIME
import ad.telemetry.DiagnosticEventType.DIAGNOSTIC_EVENT_TYPE_NATIVE_LOAD_STARTED_AD_VIEWER
import ad.telemetry.DiagnosticEventType.DIAGNOSTIC_EVENT_TYPE_NATIVE_WEBVIEW_SUCCESS_TIME
import ad.telemetry.LoadRequest
import android.app.Activity
import android.content.res.Configuration
import android.graphics.Insets
import android.graphics.Rect
import android.view.DisplayCutout
import android.view.RoundedCorner
import android.view.WindowInsets
import com.unity3d.ads.awaitValue
import com.unity3d.ads.core.data.model.AdObject
import com.unity3d.ads.core.data.repository.FeatureFlags
import com.unity3d.ads.core.data.repository.FocusRepository
import com.unity3d.ads.core.data.repository.OrientationRepository
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.AdViewerLoadException
import com.unity3d.ads.core.domain.Diagnostics
import com.unity3d.ads.core.domain.LoadAdViewer
import com.unity3d.ads.core.domain.adObject
import com.unity3d.ads.core.domain.isRenderProcessGone
import com.unity3d.ads.core.extensions.toBase64
import com.unity3d.ads.dropSentEvents
import com.unity3d.ads.initializeSdk
import com.unity3d.ads.onWorker
import com.unity3d.services.core.di.ServiceProvider
import com.unity3d.services.core.network.AdServer
import com.unity3d.services.core.network.EventEndpoint
import com.unity3d.services.core.properties.ApplicationContextProvider
import com.unity3d.services.core.properties.ClientProperties
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdPlayerTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, not an initialized property, because JUnit builds the test instance before setUp,
     * and the lookup must come after initializeSdk has registered the services.
     */
    private val loadAdViewer get() = ServiceProvider.get<LoadAdViewer>()

    @Before fun setUp() {
        initializeSdk(app)
    }

    @After fun tearDown() = dropSentEvents()

    /**
     * Encodes a LoadRequest with the ad's placement and opportunity ids, sends the bytes to
     * AdServer.load and parses the reply as an AdResponse.
     */
    private fun response(ad: AdObject): AdResponse = AdResponse.parseFrom(
        AdServer.load(LoadRequest.newBuilder().setPlacementId(ad.placementId).setOpportunityId(ad.opportunityId).build().toByteArray()),
    )

    /**
     * The url defaults to the response's own page; a test passes another url to load a page that
     * does not exist.
     */
    private suspend fun LoadAdViewer.load(ad: AdObject, response: AdResponse, url: String = response.adViewerUrl) =
        invoke(ad, response.adDataBundle, url, response.adPlayerOptions)

    /** The types of the diagnostic events that reached the event endpoint since the last call. */
    private fun diagnosticTypes() = EventEndpoint.diagnosticEvents.run { map { it.eventType }.also { clear() } }

    /**
     * The cast throws ClassCastException if the player's container is not the Android WebView one.
     */
    private val AdPlayer.webView get() = (webViewContainer as AndroidWebViewContainer).webView

    @Test fun loadAdViewerLoadsThePageAndWaitsForItsLoad() {
        val ad = adObject()
        val response = response(ad)
        // Drains events left by setUp and the response fetch, so the list checked below holds only
        // this load's events.
        diagnosticTypes()
        val player = onWorker { loadAdViewer.load(ad, response) }
        assertSame(player, ad.adPlayer)
        assertEquals(response.adViewerUrl, shadowOf(player.webView).lastLoadedUrl)
        assertEquals(response.adViewerUrl, ad.adViewerLoadData?.url)
        assertEquals(response.adDataBundle.adData.toBase64(), ad.adViewerLoadData?.adData)
        // Expected order: WebView created, ad viewer load started, page file loaded, ad object
        // created.
        assertEquals(
            listOf(
                DIAGNOSTIC_EVENT_TYPE_NATIVE_WEBVIEW_SUCCESS_TIME, DIAGNOSTIC_EVENT_TYPE_NATIVE_LOAD_STARTED_AD_VIEWER,
                DIAGNOSTIC_EVENT_TYPE_NATIVE_LOAD_FILE_SUCCESS_TIME, DIAGNOSTIC_EVENT_TYPE_NATIVE_CREATE_AD_OBJECT_SUCCESS_TIME,
            ),
            diagnosticTypes(),
        )
    }

    @Test fun loadAdViewerCleansUpWhenThePageFails() {
        val ad = adObject()
        val response = response(ad)
        var created: AdPlayer? = null
        val failure = runCatching {
            onWorker {
                // The callback gets the player before the page has finished, and stores it on the
                // ad so the test can check that the failure path clears ad.adPlayer again and
                // destroys the WebView it created.
                loadAdViewer(ad, response.adDataBundle, response.adViewerUrl + ".missing", response.adPlayerOptions) {
                    ad.adPlayer = it
                    created = it
                }
            }
        }.exceptionOrNull()
        // The missing page surfaces as AdViewerLoadException rather than as a player.
        assertTrue(failure is AdViewerLoadException)
        assertNull(ad.adPlayer)
        assertTrue(shadowOf(created!!.webView).wasDestroyCalled())
        // Only the last event is checked, because the failure event closes the load's sequence.
        assertEquals(DIAGNOSTIC_EVENT_TYPE_NATIVE_CREATE_AD_OBJECT_FAILURE_TIME, diagnosticTypes().last())
    }

    @Test fun shownContainerTellsThePageItsCutoutsAndCorners() {
        val ad = adObject()
        val player = onWorker { loadAdViewer.load(ad, response(ad)) } as WebViewAdPlayer
        // The activity goes through create, start and resume, so the show attaches to a live
        // window.
        player.show(AndroidShowOptions(Robolectric.buildActivity(Activity::class.java).setup().get()))
        // A lambda rather than a value, so each awaitValue poll re-reads the player's messages.
        val told = { player.messages.filter { it.first == "displayInsets" }.map { it.second } }
        awaitValue { told().firstOrNull() } // on show, with the window's insets
        // Dispatching new insets straight to the WebView must produce a further displayInsets
        // message.
        player.webView.dispatchApplyWindowInsets(
            WindowInsets.Builder()
                .setDisplayCutout(DisplayCutout(Insets.of(0, 45, 0, 0), null, Rect(3, 0, 7, 45), null, null))
                .setRoundedCorner(RoundedCorner.POSITION_BOTTOM_LEFT, RoundedCorner(RoundedCorner.POSITION_BOTTOM_LEFT, 10, 10, 990))
                .build(),
        )
        // The numbers match the pixel values passed in (x 3, width 7 − 3 = 4, radius 10), which
        // fits a density of 1 here, unlike the 2 used in AdPlayerHelpersTest; keys follow the same
        // cutout-then-corner order.
        val expected = "{\"cutout-0-x\":3,\"cutout-0-y\":0,\"cutout-0-width\":4,\"cutout-0-height\":45,\"corner-radius-top-left\":0," +
            "\"corner-radius-top-right\":0,\"corner-radius-bottom-left\":10,\"corner-radius-bottom-right\":0}"
        // An exact match is needed because the message sent on show carries the window's earlier
        // insets.
        awaitValue { told().find { it == expected } }
    }

    @Test fun deferredPlayerCreatesOnePlayerWhenPrepared() {
        val ad = adObject()
        val first = response(ad)
        val loads = AtomicInteger()
        // The loader counts its calls and passes onCreated through, so the deferred player learns
        // of the player as soon as it exists.
        val deferred = DeferredAdPlayer(ad.adScope, first) { response, onCreated ->
            loads.incrementAndGet()
            loadAdViewer(ad, response.adDataBundle, response.adViewerUrl, response.adPlayerOptions, onCreated)
        }
        // Before prepare there is no container and no render-process failure to report.
        assertNull(deferred.createdWebViewContainer)
        assertFalse(deferred.isRenderProcessGone())
        // A copy differing only in ttl gives a distinct response to tell the refreshed one from
        // the first.
        val refreshed = first.toBuilder().setTtlMillis(1).build()
        // Before any load, tryRefresh accepts the new response and it becomes currentAd.
        assertTrue(deferred.tryRefresh { refreshed })
        assertSame(refreshed, deferred.currentAd)

        // prepare and requestShow race on the worker; a load count of 1 below shows they share one
        // load.
        onWorker { listOf(async { deferred.prepare() }, async { deferred.requestShow(emptyMap()) }).awaitAll() }
        assertEquals(1, loads.get())
        assertTrue(deferred.isCommittedToShow)
        // Once committed to show, tryRefresh is refused and currentAd stays as it is.
        assertFalse(deferred.tryRefresh { first })
        val webView = (deferred.createdWebViewContainer as AndroidWebViewContainer).webView

        // destroy must destroy the WebView and cancel the ad's scope, after which prepare fails.
        onWorker { deferred.destroy() }
        assertTrue(shadowOf(webView).wasDestroyCalled())
        assertFalse(ad.adScope.isActive)
        assertTrue(runCatching { onWorker { deferred.prepare() } }.isFailure)
    }

    @Test fun deferredPlayerSharesAFailedLoad() {
        val ad = adObject()
        val loads = AtomicInteger()
        // This loader fails on every call.
        val deferred = DeferredAdPlayer(ad.adScope, response(ad)) { _, _ ->
            loads.incrementAndGet()
            throw AdViewerLoadException("page failed")
        }
        // Each call is wrapped in runCatching so both failures are collected instead of the first
        // one ending awaitAll.
        val failures = onWorker {
            listOf(async { runCatching { deferred.prepare() } }, async { runCatching { deferred.requestShow(emptyMap()) } }).awaitAll()
        }
        // Both callers get the same message and the loader ran once, so the second caller receives
        // the shared failure rather than starting a new load.
        assertEquals(listOf("page failed", "page failed"), failures.map { it.exceptionOrNull()?.message })
        assertEquals(1, loads.get())
    }

    @Test fun displayRecovererWatchesOneShowWhenEnabled() {
        val session = SessionRepository()
        val diagnostics = Diagnostics()
        val focus = FocusRepository(app)
        val orientation = OrientationRepository(app)
        // The factory is built from the session's feature flags, focus and orientation
        // repositories, a diagnostic sender and the application context provider.
        val factory = displayRecovererFactory(session, focus, diagnostics.send, ClientProperties.applicationContextProvider, orientation)
        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        val options = AndroidShowOptions(activity.get())
        val ad = adObject()
        val scope = CoroutineScope(Job())
        // With feature flags at their defaults, create returns null.
        assertNull(factory.create("opportunity", ad, options, scope))

        session.featureFlags = FeatureFlags(displayRecovererEnabled = true)
        val noContext = object : ApplicationContextProvider { override val applicationContext = null }
        // The flag alone is not enough: with no application context, create still returns null.
        assertNull(displayRecovererFactory(session, focus, diagnostics.send, noContext, orientation).create("opportunity", ad, options, scope))

        val player = onWorker { loadAdViewer.load(ad, response(ad)) } as WebViewAdPlayer
        // With the flag on, a context and a loaded player on the ad, create returns a recoverer.
        assertNotNull(factory.create("opportunity", ad, options, scope))
        // Pausing the activity must reach the page as a focus-false message.
        activity.pause()
        awaitValue { player.messages.find { it == ("focus" to false) } }
        // A switch to landscape must lead to a native_display_recovered diagnostic tagged with the
        // orientation constant, then a show message to the page.
        app.onConfigurationChanged(Configuration(app.resources.configuration).apply { this.orientation = Configuration.ORIENTATION_LANDSCAPE })
        val recovered = awaitValue { diagnostics.sent().find { it.customEventType == "native_display_recovered" } }
        assertEquals("${Configuration.ORIENTATION_LANDSCAPE}", recovered.stringTagsMap["orientation"])
        awaitValue { player.messages.find { it.first == "show" } }
        // Cancelling the scope passed to create stops the recoverer's coroutines after the test.
        scope.cancel()
    }
}
