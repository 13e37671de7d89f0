/*
 * Detects WorkManager-related capabilities using two class probes and one package-manager lookup,
 * adding them in a fixed order to a new list on each call. The provider check reports absence when
 * there is no context or the lookup fails.
 */
package com.unity3d.ads.core.domain.capability

import ad.telemetry.PlatformInfo.AndroidInfo
import android.content.ComponentName
import com.unity3d.services.core.properties.ApplicationContextProvider

/**
 * Reports WorkManager-related [AndroidInfo.Capability] values:
 *
 * - [AndroidInfo.Capability.CAPABILITY_WORK_MANAGER]: `androidx.work.WorkManager`
 *   can be resolved.
 * - [AndroidInfo.Capability.CAPABILITY_WORK_MANAGER_DATABASE_IMPL]:
 *   `androidx.work.impl.WorkDatabase_Impl` can be resolved.
 * - [AndroidInfo.Capability.CAPABILITY_ANDROIDX_STARTUP_PROVIDER]: the
 *   `androidx.startup.InitializationProvider` [android.content.ContentProvider]
 *   is registered for this app.
 */
class WorkManagerCapabilitiesChecker(
    private val contextProvider: ApplicationContextProvider,
    private val isClassPresent: (String) -> Boolean = ::isClassResolvable,
) : CapabilitiesChecker {
    override fun invoke(): List<AndroidInfo.Capability> =
        buildList {
            if (isClassPresent(WORK_MANAGER)) {
                add(AndroidInfo.Capability.CAPABILITY_WORK_MANAGER)
            }
            if (isClassPresent(WORK_DATABASE_IMPL)) {
                add(AndroidInfo.Capability.CAPABILITY_WORK_MANAGER_DATABASE_IMPL)
            }
            // This checks the manifest registration, not class presence, so it can be false even
            // when the class resolves.
            if (isStartupProviderRegistered()) {
                add(AndroidInfo.Capability.CAPABILITY_ANDROIDX_STARTUP_PROVIDER)
            }
        }

    private fun isStartupProviderRegistered(): Boolean {
        // A null application context yields false without querying the package manager.
        val context = contextProvider.applicationContext ?: return false
        // getProviderInfo throws when the provider is not registered
        return runCatching {
            // The component is looked up in this app's own package, so only a provider declared
            // for this app counts.
            context.packageManager.getProviderInfo(
                ComponentName(context.packageName, STARTUP_PROVIDER_CLASS),
                NO_MATCH_FLAGS,
            )
        }.isSuccess
    }

    companion object {
        const val WORK_MANAGER = "androidx.work.WorkManager"
        const val WORK_DATABASE_IMPL = "androidx.work.impl.WorkDatabase_Impl"

        const val STARTUP_PROVIDER_CLASS = "androidx.startup.InitializationProvider"

        /**
         * Zero flags ask for the plain ProviderInfo with no extra metadata.
         */
        private const val NO_MATCH_FLAGS = 0
    }
}
