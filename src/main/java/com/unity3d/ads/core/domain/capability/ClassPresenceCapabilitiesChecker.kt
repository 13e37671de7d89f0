/*
 * Maps a fixed table of probe class names to capabilities. invoke tests each name with the
 * injected predicate, which defaults to isClassResolvable, and keeps the capability of every name
 * that resolves. The result follows PROBES order and is worked out again on each call.
 */
package com.unity3d.ads.core.domain.capability

import ad.telemetry.PlatformInfo.AndroidInfo

/**
 * Reports [AndroidInfo.Capability] values whose underlying third-party SDK is
 * present on the host classpath. Each capability is paired with a
 * sentinel FQCN; the checker resolves the class and includes the capability
 * when resolution succeeds.
 */
internal class ClassPresenceCapabilitiesChecker(
    private val isClassPresent: (String) -> Boolean = ::isClassResolvable,
) : CapabilitiesChecker {
    /**
     * For example, if only okhttp3.OkHttpClient and com.iab.omid.library.unity3d.Omid resolve, the
     * result is [CAPABILITY_OKHTTP3, CAPABILITY_OMID]; if none resolve, it is empty.
     */
    override operator fun invoke(): List<AndroidInfo.Capability> =
        PROBES
            .filter { (_, className) -> isClassPresent(className) }
            .map { (capability, _) -> capability }

    companion object {
        /**
         * Each pair binds one capability to the class whose presence signals it, so adding a pair
         * is enough for invoke to report one more capability.
         */
        val PROBES: List<Pair<AndroidInfo.Capability, String>> =
            listOf(
                AndroidInfo.Capability.CAPABILITY_CRONET to "org.chromium.net.CronetEngine",
                AndroidInfo.Capability.CAPABILITY_CRONET_FALLBACK_PROVIDER to
                    "org.chromium.net.impl.JavaCronetProvider",
                AndroidInfo.Capability.CAPABILITY_OKHTTP3 to "okhttp3.OkHttpClient",
                AndroidInfo.Capability.CAPABILITY_PLAY_SERVICES_BASE to
                    "com.google.android.gms.common.GoogleApiAvailability",
                AndroidInfo.Capability.CAPABILITY_OMID to "com.iab.omid.library.unity3d.Omid",
                AndroidInfo.Capability.CAPABILITY_INSTALL_REFERRER to
                    "com.android.installreferrer.api.InstallReferrerClient",
                AndroidInfo.Capability.CAPABILITY_APP_SET_ID to
                    "com.google.android.gms.appset.AppSet",
                AndroidInfo.Capability.CAPABILITY_FIREBASE_INSTALLATIONS to
                    "com.google.firebase.installations.FirebaseInstallations",
                AndroidInfo.Capability.CAPABILITY_BILLING_CLIENT to
                    "com.android.billingclient.api.BillingClient",
                AndroidInfo.Capability.CAPABILITY_AD_QUALITY to
                    "com.ironsource.adqualitysdk.sdk.IronSourceAdQuality",
            )
    }
}
