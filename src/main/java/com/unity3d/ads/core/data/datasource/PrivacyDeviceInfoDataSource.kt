package com.unity3d.ads.core.data.datasource

import com.unity3d.services.core.properties.ApplicationContextProvider

/** The privacy device-info signals (advertising id, app set id), read ahead of use by [warmUp]. */
class PrivacyDeviceInfoDataSource(private val contextProvider: ApplicationContextProvider) {
    @Volatile var advertisingId: String? = null
        private set
    @Volatile var appSetId: String? = null
        private set

    /** Reads the signals; the reads block, so callers run this off the main thread. */
    fun warmUp() {
        val context = checkNotNull(contextProvider.applicationContext) { "No application context" }
        advertisingId = PrivacySignalSources.advertisingId(context)
        appSetId = PrivacySignalSources.appSetId(context)
    }
}
