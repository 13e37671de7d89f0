/*
 * Covers SDK initialization through its public entry, with both the newer InitializationListener
 * and the legacy listener interface, and what initialization leaves in the shared
 * SessionRepository and event lists. initializeSdk is also used by the rewarded offers tests. It
 * waits for the callback and then for every child job of the init_scope scope, so later checks see
 * the warm-up's effects. The test application supplies WorkManager's configuration itself, and one
 * test switches to a plain Application to reach the path where events are sent directly.
 */
@file:OptIn(UnityAdsExperimental::class)

package com.unity3d.ads

import ad.telemetry.DiagnosticEventType.DIAGNOSTIC_EVENT_TYPE_NATIVE_INITIALIZATION_FAILURE_TIME
import ad.telemetry.PublicErrorCode
import android.app.Application
import android.content.Context
import android.util.Log
import androidx.work.Configuration
import com.unity3d.ads.core.data.repository.FeatureFlags
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.services.core.di.ServiceProvider
import com.unity3d.services.core.network.EventEndpoint
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.job
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

/** The tests' app (robolectric.properties): it gives WorkManager its configuration itself. */
class WorkManagerApp : Application(), Configuration.Provider {
    /**
     * Gives WorkManager its configuration from the app class.
     */
    override val workManagerConfiguration = Configuration()
}

/** Initializes the SDK through its public entry; waits until the initialization's work, the warm-up included, is done. */
internal fun initializeSdk(context: Context?, gameId: String = "demo-game"): UnityAdsError? {
    // Result wraps the error so that success, a null error, is still a non-null value awaitValue
    // can return.
    val outcome = AtomicReference<Result<UnityAdsError?>>()
    UnityAds.initialize(context, gameId, InitializationListener { outcome.set(Result.success(it)) })
    val error = awaitValue { outcome.get() }.getOrNull()
    // awaitValue needs non-null, so takeIf turns false into null and polling goes on until no
    // child job of init_scope is active.
    awaitValue { ServiceProvider.get<CoroutineScope>("init_scope").coroutineContext.job.children.none { it.isActive }.takeIf { it } }
    return error
}

@RunWith(RobolectricTestRunner::class)
class UnityAdsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use asks the ServiceProvider again.
     */
    private val session get() = ServiceProvider.get<SessionRepository>()

    /**
     * Runs before and after each test, so events from other tests or earlier initializations never
     * enter the counts.
     */
    @Before @After fun dropEvents() = dropSentEvents()

    @Test fun initializeKeepsTheGamesConfigurationFromTheAdServer() {
        assertNull(initializeSdk(app, "demo-game"))
        assertEquals("demo-game", session.gameId)
        // These are the values the test ad server holds for demo-game.
        assertEquals(2000, session.nativeConfiguration.jsConfig.tokenTimeoutMs)
        assertEquals(1500, session.nativeConfiguration.signalsConfig.tokenConfig.tokenTimeoutSignal.tokenTimeoutMs)
        assertEquals(FeatureFlags(), session.featureFlags)

        // The older listener hears the completion too; a game without settings gets the plain defaults.
        val completed = AtomicReference<String>()
        // Initializing again with another game id replaces the session's game and its
        // configuration.
        UnityAds.initialize(app, "game-without-settings", object : IUnityAdsInitializationListener {
            override fun onInitializationComplete() = completed.set("completed")
            override fun onInitializationFailed(error: UnityAds.UnityAdsInitializationError, message: String) = completed.set(message)
        })
        assertEquals("completed", awaitValue { completed.get() })
        assertEquals("game-without-settings", session.gameId)
        val configuration = session.nativeConfiguration
        // With no settings, the plain int reads as zero and the optional field reports that it is
        // unset.
        assertEquals(0, configuration.jsConfig.tokenTimeoutMs)
        assertFalse(configuration.signalsConfig.tokenConfig.tokenTimeoutSignal.hasTokenTimeoutMs())
    }

    @Test fun initializeWithoutContextFailsEachListenerAndSendsTheDiagnostics() {
        var error: UnityAdsError? = null
        var legacy: UnityAds.UnityAdsInitializationError? = null
        // Both calls fail synchronously with a null context, since the assertions follow without
        // waiting.
        UnityAds.initialize(null, "demo-game", InitializationListener { error = it })
        UnityAds.initialize(null, "demo-game", object : IUnityAdsInitializationListener {
            override fun onInitializationComplete() = Unit
            override fun onInitializationFailed(error: UnityAds.UnityAdsInitializationError, message: String) {
                legacy = error
                throw IllegalStateException("app bug")
            }
        })
        assertEquals(PublicErrorCode.PUBLIC_ERROR_CODE_INIT_MISSING_CONTEXT.number, error!!.code)
        assertEquals(UnityAds.UnityAdsInitializationError.INVALID_ARGUMENT, legacy)
        // Two error logs carry the same message, one per failed call, and the legacy listener's
        // throw does not prevent its own.
        assertEquals(2, ShadowLog.getLogs().count { it.type == Log.ERROR && it.msg == error!!.message })

        // Queued without a context, they leave at the latest once the SDK has one.
        initializeSdk(app)
        val failures = EventEndpoint.diagnosticEvents.filter { it.eventType == DIAGNOSTIC_EVENT_TYPE_NATIVE_INITIALIZATION_FAILURE_TIME }
        // The two queued failures keep call order: new API first, then legacy.
        assertEquals(listOf("true", "false"), failures.map { it.stringTagsMap["new_api"] })
        assertEquals(listOf("INITIALIZATION", "context_null", "api", "false", "true"),
            listOf("operation", "reason", "source", "is_retry", "app_active").map { failures[0].stringTagsMap[it] })
    }

    /**
     * A plain Application has no Configuration.Provider, so WorkManager has no initializer and the
     * SDK is expected to fall back.
     */
    @Config(application = Application::class)
    @Test fun withTheFallbackFlagAndNoWorkManagerTheEventsAreSentDirectly() {
        initializeSdk(app, "fallback-game")
        // The server's settings for fallback-game turn the fallback flag on.
        assertTrue(session.featureFlags.workManagerFallbackEnabled)
        val loaded = AtomicReference<Any>()
        RewardedOffersAd.load(LoadConfiguration("rewardedOffers")) { ad, error -> loaded.set(ad ?: error) }
        assertTrue(awaitValue { loaded.get() } is RewardedOffersAd)

        val sent = EventEndpoint.diagnosticEvents
        assertTrue(sent.any { it.customEventType == "native_asset_cache_success_time" })
        // Exactly one fallback event is sent, tagged with both reasons and the game id.
        assertEquals(mapOf("reason" to "initializer_missing", "reason_debug" to "provider_missing", "game_id" to "fallback-game"),
            sent.single { it.customEventType == "native_workmanager_fallback" }.stringTagsMap)
    }
}
