package com.unity3d.ads.core.domain

import ad.telemetry.InitializationRequestPayload
import ad.telemetry.SdkInitDsl
import com.unity3d.services.core.properties.ApplicationContextProvider
import java.util.Locale

/** Builds the payload of the initialization request: the app's package and version, and the locale. */
class GetInitializationRequestPayload(private val contextProvider: ApplicationContextProvider) {
    suspend operator fun invoke(): InitializationRequestPayload =
        SdkInitDsl.create(InitializationRequestPayload.newBuilder()).apply {
            setLocale(Locale.getDefault().toLanguageTag())
            contextProvider.applicationContext?.let { context ->
                setPackageName(context.packageName)
                context.packageManager.getPackageInfo(context.packageName, 0).versionName?.let { setAppVersion(it) }
            }
        }.build()
}
