/*
 * Tests that AndroidGatherQuickCapabilities merges its checkers' capability lists in first-seen
 * order without duplicates, and reuses the result on later calls. A class-presence checker with a
 * counting probe answers true for two class names, a WorkManager checker reads the package
 * manager's providers, and a fixed checker repeats CAPABILITY_OKHTTP3. The provider is registered
 * before the first call, since the result is kept after that call.
 */
package com.unity3d.ads.core.domain.capability

import ad.telemetry.PlatformInfo.AndroidInfo.Capability
import android.content.pm.ProviderInfo
import com.unity3d.ads.initializeSdk
import com.unity3d.services.core.properties.ClientProperties
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AndroidGatherQuickCapabilitiesTest {
    @Test fun gathersDistinctCapabilitiesOnce() {
        val app = RuntimeEnvironment.getApplication()
        initializeSdk(app)
        var probes = 0
        val present = setOf("okhttp3.OkHttpClient", "com.android.billingclient.api.BillingClient")
        val gather = AndroidGatherQuickCapabilities(listOf(
            ClassPresenceCapabilitiesChecker { probes++; it in present },
            WorkManagerCapabilitiesChecker(ClientProperties.applicationContextProvider),
            object : CapabilitiesChecker { override fun invoke() = listOf(Capability.CAPABILITY_OKHTTP3) },
        ))
        // Registers a provider under the startup provider class name in the app's package, which
        // the WorkManager checker looks for.
        shadowOf(app.packageManager).addOrUpdateProvider(ProviderInfo().apply {
            packageName = app.packageName
            name = WorkManagerCapabilitiesChecker.STARTUP_PROVIDER_CLASS
            authority = "${app.packageName}.startup"
        })

        // OKHTTP3 appears once although two checkers report it.
        val expected = listOf(Capability.CAPABILITY_OKHTTP3, Capability.CAPABILITY_BILLING_CLIENT,
            Capability.CAPABILITY_WORK_MANAGER, Capability.CAPABILITY_ANDROIDX_STARTUP_PROVIDER)
        assertEquals(expected, gather().capabilitiesList)
        assertEquals(expected, gather().capabilitiesList)
        // The probe ran once per entry of PROBES over both calls, so the second call reused the
        // first result.
        assertEquals(ClassPresenceCapabilitiesChecker.PROBES.size, probes)
    }
}
