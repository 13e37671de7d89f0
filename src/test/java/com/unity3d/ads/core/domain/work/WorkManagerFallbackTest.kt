/*
 * Tests when WorkManagerFallback turns itself on and what it reports to the event endpoint.
 * Fallbacks are built over a context wrapper standing in for the app, and sent() returns and
 * clears only the fallback's own reports. The fallback stays off while the feature flag is off;
 * once on, it decides from the androidx.startup provider and its initializers. The last assertions
 * cover findStrippedConstructor given a list of classes and constructor parameter types.
 */
package com.unity3d.ads.core.domain.work

import android.content.Context
import android.content.ContextWrapper
import android.content.pm.ProviderInfo
import android.os.Bundle
import com.unity3d.ads.core.data.repository.FeatureFlags
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.SendDiagnosticEvent
import com.unity3d.ads.initializeSdk
import com.unity3d.services.core.di.ServiceProvider
import com.unity3d.services.core.network.EventEndpoint
import com.unity3d.services.core.properties.ApplicationContextProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WorkManagerFallbackTest {
    private val app = RuntimeEnvironment.getApplication()
    private val session = SessionRepository().apply { gameId = "game-7" }

    /** The app as one that does not configure WorkManager itself. */
    private val withoutWorkManager = object : ApplicationContextProvider {
        // getApplicationContext returns the wrapper itself, so code asking for the application
        // context stays on this wrapper instead of the Robolectric app.
        override val applicationContext = object : ContextWrapper(app) { override fun getApplicationContext() = this }
    }

    /**
     * A new instance per call, so each starts without a decision or report.
     */
    private fun fallback() = WorkManagerFallback(withoutWorkManager, session, ServiceProvider.get<SendDiagnosticEvent>())

    /** The fallback reports that reached the event endpoint since the last call. */
    private fun sent(): List<Map<String, String>> = EventEndpoint.diagnosticEvents
        .filter { it.customEventType == "native_workmanager_fallback" }.map { it.stringTagsMap }
        .also { EventEndpoint.diagnosticEvents.clear() }

    @Test fun decidesOnceAndReportsOnce() {
        initializeSdk(app)
        val fallback = fallback()
        // The feature flag is off by default, so the fallback is off.
        assertFalse(fallback.isEnabled())
        session.featureFlags = FeatureFlags(workManagerFallbackEnabled = true)
        assertTrue(fallback.isEnabled())
        // A second check returns the same answer and adds no report.
        assertTrue(fallback.isEnabled())
        fallback.reportEnqueueFailure(IllegalStateException("queue full"))
        // The single report carries the decision's reasons and the game id, not the enqueue
        // exception's text.
        assertEquals(listOf(mapOf("reason" to "initializer_missing", "reason_debug" to "provider_missing", "game_id" to "game-7")), sent())

        // A fallback that has not decided yet reports the exception's toString as reason_debug.
        fallback().reportEnqueueFailure(IllegalStateException("queue full"))
        assertEquals("java.lang.IllegalStateException: queue full", sent().single()["reason_debug"])
    }

    @Test fun startupInitializerOrWorkersDecide() {
        initializeSdk(app)
        session.featureFlags = FeatureFlags(workManagerFallbackEnabled = true)
        // A startup provider whose metadata lists one initializer but not WorkManager's.
        val provider = ProviderInfo().apply {
            packageName = app.packageName
            name = "androidx.startup.InitializationProvider"
            authority = "${app.packageName}.startup"
            metaData = Bundle().apply { putString("a.Init", "androidx.startup") }
        }
        shadowOf(app.packageManager).addOrUpdateProvider(provider)
        // The provider exists but does not initialize WorkManager, so the fallback turns on.
        assertTrue(fallback().isEnabled())
        // The same bundle is changed and the provider registered again, so a fresh fallback sees
        // WorkManager's initializer.
        provider.metaData.putString("androidx.work.WorkManagerInitializer", "androidx.startup")
        shadowOf(app.packageManager).addOrUpdateProvider(provider)
        assertFalse(fallback().isEnabled())
        // The report names the other initializer found in the metadata.
        assertEquals("initializer_removed:a.Init", sent().single()["reason_debug"])

        // Called with no arguments, it finds nothing.
        assertNull(WorkManagerFallback.findStrippedConstructor())
        // Given OperativeEventJob with a Context parameter, it returns that class's name.
        assertEquals(OperativeEventJob::class.java.name,
            WorkManagerFallback.findStrippedConstructor(listOf(OperativeEventJob::class.java to arrayOf(Context::class.java))))
    }
}
