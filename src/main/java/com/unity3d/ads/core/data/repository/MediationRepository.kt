/*
 * Turns the stored mediation name into a MediationProvider on demand.
 */
package com.unity3d.ads.core.data.repository

import ad.telemetry.MediationProvider
import com.unity3d.ads.core.domain.MediationProviderParser

/** The mediation network the app named at initialization. */
class MediationRepository(private val mediationProviderParser: MediationProviderParser) {
    @Volatile var mediationName: String? = null

    /**
     * The parser runs again on each call; a null name gives UNSPECIFIED without calling it.
     */
    fun mediationProvider(): MediationProvider =
        mediationName?.let { mediationProviderParser(it) } ?: MediationProvider.MEDIATION_PROVIDER_UNSPECIFIED
}
