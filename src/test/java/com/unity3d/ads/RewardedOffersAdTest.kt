/*
 * Tests loading and showing a rewarded offers ad end to end under Robolectric, against a test ad
 * server whose ad lifetime and video length each test sets through AdServer. The SDK does its work
 * on background coroutines and posts to the main looper. The shared helpers therefore poll while
 * idling that looper, and they flush and clear the shared event lists after each test. Each test
 * initializes the SDK and loads through the public callback API. It then checks the listener
 * calls, the ad's AdObject read by reflection, the started activities and services, and the events
 * that reach EventEndpoint.
 */
@file:OptIn(UnityAdsExperimental::class)

package com.unity3d.ads

import ad.telemetry.OperativeEventType
import ad.telemetry.PublicErrorCode
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.util.Base64
import android.view.ViewGroup
import android.webkit.WebView
import com.unity3d.ads.adplayer.AdTaskRemovalDetectionService
import com.unity3d.ads.adplayer.DeferredAdPlayer
import com.unity3d.ads.core.data.model.AdObject
import com.unity3d.ads.core.data.model.AdObjectState
import com.unity3d.ads.core.data.repository.DiagnosticEventRepository
import com.unity3d.services.core.di.ServiceProvider
import com.unity3d.services.core.network.AdServer
import com.unity3d.services.core.network.EventEndpoint
import com.unity3d.services.core.properties.ClientProperties
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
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
import org.robolectric.shadows.ShadowLog

/** Waits for a value while the main looper runs what the SDK posts to it. */
internal fun <T : Any> awaitValue(block: () -> T?): T {
    // The helper polls up to 500 times, idling the main looper before each check and sleeping 10
    // ms after a miss. It gives up after about five seconds of sleep plus looper work.
    repeat(500) {
        shadowOf(Looper.getMainLooper()).idle()
        // A non-null value returns from awaitValue itself, because repeat and let are inline, so
        // this return is non-local.
        block()?.let { return it }
        Thread.sleep(10)
    }
    throw AssertionError("Timed out")
}

/** Runs a suspending call off the main thread, which stays free to run the main looper. */
internal fun <T> onWorker(block: suspend CoroutineScope.() -> T): T {
    // Dispatchers.Default runs the block on a pool thread, so the test thread stays free to idle
    // the main looper for work the block waits on.
    val call = CoroutineScope(Dispatchers.Default).async(block = block)
    // awaitValue needs a non-null value, so the completed Deferred itself serves as the signal.
    awaitValue { call.takeIf { it.isCompleted } }
    // Awaiting a completed Deferred returns at once, or rethrows what the block threw.
    return runBlocking { call.await() }
}

/** Sends what the SDK's shared diagnostic queue holds and drops all that was sent, so that later tests start clean. */
internal fun dropSentEvents() {
    // Flushing first sends whatever is still queued, so it lands in the endpoint lists that are
    // cleared next.
    ServiceProvider.get<DiagnosticEventRepository>().flush()
    EventEndpoint.diagnosticEvents.clear()
    EventEndpoint.operativeEvents.clear()
}

@RunWith(RobolectricTestRunner::class)
class RewardedOffersAdTest {
    private val app = RuntimeEnvironment.getApplication()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Before fun setUp() {
        initializeSdk(app)
        // AdServer settings are shared between tests, so each test starts from an hour-long
        // lifetime and 300 ms videos.
        AdServer.adLifetimeMillis = 3_600_000
        AdServer.videoMillis = 300
    }

    @After fun tearDown() = dropSentEvents()

    private fun load(placement: String = "rewardedOffers", listener: LoadListener<RewardedOffersAd>? = null): Pair<RewardedOffersAd?, UnityAdsError?> {
        // Carries the callback's result across threads; awaitValue returns as soon as it is set.
        val result = AtomicReference<Pair<RewardedOffersAd?, UnityAdsError?>>()
        RewardedOffersAd.load(LoadConfiguration(placement)) { ad, error ->
            listener?.onAdLoaded(ad, error)
            result.set(ad to error)
        }
        return awaitValue { result.get() }
    }

    /**
     * Reads the private adObject field by reflection to check the SDK's state behind the public
     * ad.
     */
    private val RewardedOffersAd.adObject
        get() = javaClass.getDeclaredField("adObject").apply { isAccessible = true }.get(this) as AdObject

    private class ShowRecorder : RewardedOffersShowListener {
        /**
         * Callbacks may arrive on another thread while the test thread reads, so this list allows
         * both at once.
         */
        val calls = CopyOnWriteArrayList<String>()
        override fun onStarted(ad: RewardedOffersAd) { calls += "started" }
        override fun onClicked(ad: RewardedOffersAd) { calls += "clicked" }
        override fun onCompleted(ad: RewardedOffersAd, state: ShowFinishState) { calls += "completed $state" }
        override fun onFailed(ad: RewardedOffersAd, error: UnityAdsError) { calls += "failed ${error.code}" }

        /**
         * Returns the last call once it is terminal, for example "completed SKIPPED" or "failed"
         * with a code.
         */
        fun awaitEnd() = awaitValue { calls.lastOrNull()?.takeIf { it.startsWith("completed") || it.startsWith("failed") } }
    }

    private fun RewardedOffersAd.showAndWait(skip: Boolean = false): String {
        val recorder = ShowRecorder()
        show(activity, null, recorder)
        // show may already have told the listener; otherwise the helper waits for the first call
        // before pressing Skip.
        if (recorder.calls.isEmpty()) {
            awaitValue { recorder.calls.firstOrNull() }
        }
        if (skip) shown(1).performClick()
        return recorder.awaitEnd()
    }

    /** The ad's views in the activity: the WebView, then its Skip button. */
    private fun shown(index: Int) = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(index)

    /**
     * Matches the failure string ShowRecorder records.
     */
    private fun code(code: PublicErrorCode) = "failed ${code.number}"

    @Test fun loadGivesTheAdForThePlacement() {
        val (ad, error) = load()
        assertNull(error)
        assertEquals("rewardedOffers", ad!!.adObject.placementId)
        assertEquals(AdObjectState.LOADED, ad.adObject.state.value)
        assertTrue(ad.adObject.adPlayer is DeferredAdPlayer)
        // Loading caches assets under cacheDir/assets and sends a diagnostic event for the cache
        // success.
        assertTrue(File(app.cacheDir, "assets").list()!!.isNotEmpty())
        assertTrue(EventEndpoint.diagnosticEvents.any { it.customEventType == "native_asset_cache_success_time" })
    }

    @Test fun loadFailuresReachTheListener() {
        // Clearing the context makes the SDK count as not initialized; the listener must run
        // synchronously, since no wait follows.
        ClientProperties.setApplicationContext(null)
        var notInitialized: UnityAdsError? = null
        RewardedOffersAd.load(LoadConfiguration("rewardedOffers")) { _, error -> notInitialized = error }
        assertEquals(PublicErrorCode.PUBLIC_ERROR_CODE_LOAD_NOT_INITIALIZED.number, notInitialized?.code)
        // Restores the SDK for the rest of the test.
        initializeSdk(app)

        // Earlier operative events are cleared, so exactly one load error event remains.
        EventEndpoint.operativeEvents.clear()
        // A blank placement id fails the load.
        assertEquals(PublicErrorCode.PUBLIC_ERROR_CODE_LOAD_FAILED.number, load(" ").second?.code)
        assertEquals(OperativeEventType.OPERATIVE_EVENT_TYPE_LOAD_ERROR, EventEndpoint.operativeEvents.single().eventType)

        // A listener that throws is told once: the SDK logs what it threw.
        val calls = AtomicInteger()
        // error() throws IllegalStateException from inside the app's listener.
        RewardedOffersAd.load(LoadConfiguration("rewardedOffers")) { _, _ -> calls.incrementAndGet(); error("app bug") }
        // The test waits until the SDK logs the throw under its tag; a count of one then shows the
        // listener was not called again.
        awaitValue { ShadowLog.getLogsForTag("AdsSdk").find { it.msg.contains("app bug") } }
        assertEquals(1, calls.get())
    }

    @Test fun showPlaysTheAdAndTellsTheListener() {
        val ad = load().first!!
        val recorder = ShowRecorder()
        // The custom reward string is expected to reach the AdObject and also serve as its
        // playerServerId, as checked below.
        ad.show(activity, ShowConfiguration("reward-7", mapOf("level" to 3)), recorder)
        awaitValue { recorder.calls.firstOrNull() }
        assertTrue(shown(0) is WebView)
        // With 300 ms videos, the click is reported and the show then completes.
        shown(0).performClick()
        assertEquals("completed COMPLETED", recorder.awaitEnd())
        assertEquals(listOf("started", "clicked", "completed COMPLETED"), recorder.calls)
        // The tap opened the ad data's click URL with its launch flags.
        val opened = awaitValue { shadowOf(app).nextStartedActivity }
        // The ad data is Base64 without line wraps, decoded here and parsed as JSON to read its
        // clickUrl.
        val adData = JSONObject(String(Base64.decode(ad.adObject.adViewerLoadData!!.adData, Base64.NO_WRAP)))
        assertEquals(Intent.ACTION_VIEW to adData.getString("clickUrl"), opened.action to opened.dataString)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS, opened.flags)

        assertEquals("reward-7", ad.adObject.showConfiguration?.customRewardString)
        assertEquals("reward-7", ad.adObject.playerServerId)
        assertSame(activity, ad.adObject.activity?.get())
        assertEquals(AdObjectState.SHOWN, ad.adObject.state.value)
        // A task-removal detection service is started for the show and stopped once it ends.
        val service = AdTaskRemovalDetectionService::class.java.name
        assertEquals(service, shadowOf(app).nextStartedService.component?.className)
        assertEquals(service, shadowOf(app).nextStoppedService.component?.className)
    }

    @Test fun showOutcomesMapToTheirCodes() {
        AdServer.videoMillis = 60_000 // the ad plays until it is skipped, however slow the machine
        val ad = load().first!!
        // Skipping ends with SKIPPED; showing the same ad a second time fails as already shown.
        assertEquals("completed SKIPPED", ad.showAndWait(skip = true))
        assertEquals(code(PublicErrorCode.PUBLIC_ERROR_CODE_SHOW_ALREADY_SHOWN), ad.showAndWait())

        val broken = load().first!!
        // The ad's files sit in a directory named by the hex of the opportunity id's bytes: "ab"
        // gives 61 and 62, so "6162".
        val id = broken.adObject.opportunityId.toByteArray().joinToString("") { "%02x".format(it) }
        // delete returns true only if the file existed, which confirms the path.
        assertTrue(File(AdServer.root, "$id/index.html").delete())
        assertEquals(code(PublicErrorCode.PUBLIC_ERROR_CODE_SHOW_INTERNAL), broken.showAndWait())

        val unshown = load().first!!
        // A loaded ad shown without a context fails with the internal code.
        ClientProperties.setApplicationContext(null)
        assertEquals(code(PublicErrorCode.PUBLIC_ERROR_CODE_SHOW_INTERNAL), unshown.showAndWait())
    }

    @Test fun expiresOnceAndCannotShowThen() {
        // A 300 ms lifetime lets the ad expire while the test waits.
        AdServer.adLifetimeMillis = 300
        val ad = load().first!!
        val expired = AtomicInteger()
        ad.onAdExpired = AdExpiredListener { expired.incrementAndGet() }
        awaitValue { expired.get().takeIf { it > 0 } }
        assertEquals(code(PublicErrorCode.PUBLIC_ERROR_CODE_SHOW_EXPIRED), ad.showAndWait())
        // Still one after the failed show, so expiry is reported once.
        assertEquals(1, expired.get())
    }
}
