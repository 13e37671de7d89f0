package com.unity3d.ads.core.domain.work

import android.content.Context
import android.content.pm.ProviderInfo
import android.os.Bundle
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.unity3d.ads.core.data.repository.FeatureFlags
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.SendDiagnosticEvent
import com.unity3d.services.core.di.ServiceProvider
import com.unity3d.services.core.network.EventEndpoint
import com.unity3d.services.core.properties.ClientProperties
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

    private fun fallback() = WorkManagerFallback(ClientProperties.applicationContextProvider, session, ServiceProvider.get<SendDiagnosticEvent>())

    /** What the diagnostic event job sends. */
    private fun sent(): List<Map<String, String>> {
        EventEndpoint.diagnosticEvents.clear()
        assertEquals(Worker.Result.success(), DiagnosticEventJob(app, WorkerParameters()).doWork())
        return EventEndpoint.diagnosticEvents.map { it.stringTagsMap }
    }

    @Test fun decidesOnceAndReportsOnce() {
        ClientProperties.setApplicationContext(app)
        val fallback = fallback()
        assertFalse(fallback.isEnabled())
        session.featureFlags = FeatureFlags(workManagerFallbackEnabled = true)
        assertTrue(fallback.isEnabled())
        assertTrue(fallback.isEnabled())
        fallback.reportEnqueueFailure(IllegalStateException("queue full"))
        assertEquals(listOf(mapOf("reason" to "initializer_missing", "reason_debug" to "provider_missing", "game_id" to "game-7")), sent())

        fallback().reportEnqueueFailure(IllegalStateException("queue full"))
        assertEquals("java.lang.IllegalStateException: queue full", sent().single()["reason_debug"])
    }

    @Test fun startupInitializerOrWorkersDecide() {
        ClientProperties.setApplicationContext(app)
        session.featureFlags = FeatureFlags(workManagerFallbackEnabled = true)
        val provider = ProviderInfo().apply {
            packageName = app.packageName
            name = "androidx.startup.InitializationProvider"
            authority = "${app.packageName}.startup"
            metaData = Bundle().apply { putString("a.Init", "androidx.startup") }
        }
        shadowOf(app.packageManager).addOrUpdateProvider(provider)
        assertTrue(fallback().isEnabled())
        provider.metaData.putString("androidx.work.WorkManagerInitializer", "androidx.startup")
        shadowOf(app.packageManager).addOrUpdateProvider(provider)
        assertFalse(fallback().isEnabled())
        assertEquals("initializer_removed:a.Init", sent().single()["reason_debug"])

        assertNull(WorkManagerFallback.findStrippedConstructor())
        assertEquals(OperativeEventJob::class.java.name,
            WorkManagerFallback.findStrippedConstructor(listOf(OperativeEventJob::class.java to arrayOf(Context::class.java))))
    }
}
