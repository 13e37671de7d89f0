/*
 * Robolectric tests of domain jobs: caching ad assets, opening a URL with launch flags, warming
 * the signals not gathered at init, choosing a token timeout and keeping the last initialization
 * payload. The top-level adObject and Diagnostics are shared by other test files: adObject gives
 * an ad whose 16-byte id holds 0 to 15, with its own job scope, and Diagnostics sends through a
 * private repository. Diagnostics.sent clears EventEndpoint's diagnostic list, flushes the
 * repository and returns what reached the endpoint.
 */
package com.unity3d.ads.core.domain

import ad.telemetry.AssetRequest
import ad.telemetry.DiagnosticEvent
import ad.telemetry.JsConfig
import ad.telemetry.NativeConfiguration
import ad.telemetry.SignalsConfig
import ad.telemetry.TokenConfig
import ad.telemetry.TokenTimeoutSignal
import android.content.Intent
import com.google.protobuf.ByteString
import com.unity3d.ads.MediationInfo
import com.unity3d.ads.core.data.datasource.PrivacyDeviceInfoDataSource
import com.unity3d.ads.core.data.model.AdObject
import com.unity3d.ads.core.data.repository.DiagnosticEventRepository
import com.unity3d.ads.core.data.repository.MediationRepository
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.capability.AndroidGatherQuickCapabilities
import com.unity3d.ads.core.domain.events.GetDiagnosticEventRequest
import com.unity3d.ads.core.log.Logger
import com.unity3d.ads.initializeSdk
import com.unity3d.services.core.network.EventEndpoint
import com.unity3d.services.core.properties.ApplicationContextProvider
import com.unity3d.services.core.properties.ClientProperties
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Shared by the com.unity3d tests: an ad, a diagnostic queue and what reached the event endpoint. */
internal fun adObject() = AdObject(
    ByteString.copyFrom(ByteArray(16) { it.toByte() }), "placement", ByteString.copyFromUtf8("track"), CoroutineScope(Job()),
)

/**
 * Each instance owns its own repository, so a test sees only the events sent through its send.
 */
internal class Diagnostics {
    val repository = DiagnosticEventRepository()
    val send = SendDiagnosticEvent(GetDiagnosticEventRequest(), repository)

    fun sent(): List<DiagnosticEvent> {
        // Clearing first drops events from other senders, so the returned list holds only what
        // this flush delivered.
        EventEndpoint.diagnosticEvents.clear()
        repository.flush()
        return EventEndpoint.diagnosticEvents.toList()
    }
}

@RunWith(RobolectricTestRunner::class)
class DomainJobsTest {
    @get:Rule val tmp = TemporaryFolder()
    private val app = RuntimeEnvironment.getApplication()
    private val diagnostics = Diagnostics()

    @Before fun setUp() {
        initializeSdk(app)
    }

    /**
     * Builds a request for a local file by its file: URI; a cache ttl of 0 is the default.
     */
    private fun asset(file: File, required: Boolean, ttl: Long = 0) =
        AssetRequest.newBuilder().setUrl(file.toURI().toString()).setRequired(required).setCacheTtl(ttl).build()

    @Test fun cacheAssetsDownloadsRequiredThenOptional() = runBlocking {
        val required = tmp.newFile("ad.html").apply { writeText("<html/>") }
        val optional = tmp.newFile("end.png").apply { writeBytes(ByteArray(300)) }
        val ad = adObject()
        val cacheAssets = CacheAssets(CacheFile(ClientProperties.applicationContextProvider), diagnostics.send)

        // True means every required asset was cached; the optional one may still be downloading.
        assertTrue(cacheAssets(ad, listOf(asset(required, true), asset(optional, false))))
        // Optional downloads run as children of the ad's scope, so they are joined before the
        // cache directory is listed.
        ad.adScope.coroutineContext.job.children.toList().joinAll()
        val cached = File(app.cacheDir, "assets").listFiles()!!.map { it.length() }.sorted()
        // 7 bytes for the "<html/>" page and 300 for the image.
        assertEquals(listOf(7L, 300L), cached)
        // A fresh copy is used as it is; a missing required asset fails the whole call.
        assertFalse(cacheAssets(ad, listOf(asset(required, true, ttl = 60), asset(File(tmp.root, "gone.js"), true))))

        // The tracker counts across both calls: 3 required assets requested (1 then 2) and 2 of
        // them cached, with cacheHit false.
        val snapshot = ad.assetCacheTracker!!.snapshot()!!
        assertEquals(listOf(3, 2, false), listOf(snapshot.mandatoryFilesRequested, snapshot.mandatoryFilesCached, snapshot.cacheHit))
        // Exactly one event per call: success from the first, failure from the second tagged
        // DOWNLOAD_FAILED.
        val (success, failure) = diagnostics.sent()
        assertEquals("native_asset_cache_success_time", success.customEventType)
        assertEquals("placement", success.stringTagsMap["placement_id"])
        assertEquals("native_asset_cache_failure_time", failure.customEventType)
        assertEquals("DOWNLOAD_FAILED", failure.stringTagsMap["reason_debug"])
    }

    @Test fun openUrlWithFlagsStartsViewIntentWithCombinedFlags() = runBlocking {
        // The SDK level is passed in as 30 instead of read from the device.
        val open = AndroidOpenUrlWithFlags(ClientProperties.applicationContextProvider, IntentCreation.Default, Logger(), sdkInt = 30)
        val flags = listOf(LaunchFlag(Intent.FLAG_ACTIVITY_NO_HISTORY, 1), LaunchFlag(Intent.FLAG_GRANT_READ_URI_PERMISSION, 19))

        assertTrue(open(adObject(), "https://example.com/offer", flags))
        val started = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("https://example.com/offer", started.dataString)
        // The started intent carries NO_HISTORY with NEW_TASK added, and not
        // GRANT_READ_URI_PERMISSION, though that flag was in the list.
        assertEquals(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_TASK, started.flags)

        // Adding MULTIPLE_TASK with 31 makes the call return false.
        assertFalse(open(adObject(), "https://example.com/offer", flags + LaunchFlag(Intent.FLAG_ACTIVITY_MULTIPLE_TASK, 31)))
        // With activity checking on, Robolectric throws ActivityNotFoundException for an intent no
        // activity resolves; the call returns false and no activity is recorded.
        shadowOf(app).checkActivities(true)
        assertFalse(open(adObject(), "https://example.com/offer", flags))
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test fun warmNonInitSignalsWarmsOnceAndReportsItsOutcome() = runBlocking {
        // Each call uses a fresh data source and scope, calls invoke twice, and joins the scope's
        // children so the warm-up has ended before the source is read.
        suspend fun warm(provider: ApplicationContextProvider): PrivacyDeviceInfoDataSource {
            val source = PrivacyDeviceInfoDataSource(provider)
            val scope = CoroutineScope(Job())
            AndroidWarmNonInitSignals(scope, Dispatchers.IO, source, diagnostics.send, Logger()).apply { invoke(); invoke() }
            scope.coroutineContext.job.children.toList().joinAll()
            return source
        }
        assertNotNull(warm(ClientProperties.applicationContextProvider).advertisingId)
        assertNull(warm(object : ApplicationContextProvider { override val applicationContext = null }).advertisingId)
        // One event per warm-up despite two invokes each: success for the real context, failure
        // for the null one.
        assertEquals(listOf("native_warm_non_init_signals_success_time", "native_warm_non_init_signals_failure_time"),
            diagnostics.sent().map { it.customEventType })
    }

    @Test fun tokenTimeoutTakesOverrideOnlyForAdmobThenJsThenDefault() {
        val signal = TokenTimeoutSignal.getDefaultInstance().parserForType.parseFrom(byteArrayOf(0x18, 100))
        val session = SessionRepository()
        // The repository's mediation name applies when timeout gets no mediation info.
        val mediation = MediationRepository(MediationProviderParser()).apply { mediationName = "AdMob" }
        val timeout = CommonGetTokenTimeout(session, mediation, MediationProviderParser())
        fun configure(jsMs: Int) {
            session.nativeConfiguration = NativeConfiguration.newBuilder()
                .setSignalsConfig(SignalsConfig.newBuilder().setTokenConfig(TokenConfig.newBuilder().setTokenTimeoutSignal(signal)))
                .setJsConfig(JsConfig.newBuilder().setTokenTimeoutMs(jsMs)).build()
        }
        configure(jsMs = 500)
        // No info passed, so the repository's AdMob name applies and the signal's override wins
        // over the JS value.
        assertEquals(TokenTimeout(100, TokenTimeoutSource.OVERRIDE), timeout(null))
        // LevelPlay gets no override, so the JS config's 500 is used.
        assertEquals(TokenTimeout(500, TokenTimeoutSource.BASE), timeout(MediationInfo("LevelPlay")))
        configure(jsMs = 0)
        // A JS timeout of 0 counts as unset, so the default of 750 applies.
        assertEquals(TokenTimeout(750, TokenTimeoutSource.DEFAULT), timeout(MediationInfo("Max")))
        // providerName lower-cases the name it is given.
        assertEquals("levelplay", MediationProviderParser().providerName("LEVELPLAY"))
    }

    @Test fun sharedInitializationPayloadKeepsTheLastBuilt() = runBlocking {
        val session = SessionRepository().apply { gameId = "game-3" }
        val shared = CommonSharedInitializationRequestPayload(
            GetInitializationRequestPayload(ClientProperties.applicationContextProvider, session, AndroidGatherQuickCapabilities(emptyList())),
        )
        // latest stays null until build has run once.
        assertNull(shared.latest())
        val payload = shared.build()
        assertEquals(app.packageName, payload.packageName)
        assertEquals("game-3", payload.platformInfo.gameId)
        assertTrue(payload.locale.isNotEmpty())
        // Identity, not equality: latest returns the very object build produced.
        assertTrue(payload === shared.latest())
    }
}
