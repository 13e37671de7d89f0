/*
 * Picks the token timeout and records where it came from. The server override is used only when it
 * is set, positive and the mediation provider is AdMob. Otherwise a positive JS-config timeout is
 * used, and failing both, 750 ms. The provider is parsed from the given mediation name when one is
 * supplied, else read from the mediation repository.
 */
package com.unity3d.ads.core.domain

import com.unity3d.ads.MediationInfo
import com.unity3d.ads.core.data.repository.MediationRepository
import com.unity3d.ads.core.data.repository.SessionRepository
import ad.telemetry.MediationProvider

class CommonGetTokenTimeout(
    private val sessionRepository: SessionRepository,
    private val mediationRepository: MediationRepository,
    private val mediationProviderParser: MediationProviderParser,
) : GetTokenTimeout {

    override fun invoke(mediationInfo: MediationInfo?): TokenTimeout {
        val nativeConfiguration = sessionRepository.nativeConfiguration
        // If mediationInfo is null, the provider comes from the repository instead of the parser.
        val mediationProvider = mediationInfo?.let {
            mediationProviderParser(it.name)
        } ?: mediationRepository.mediationProvider()
        val tokenTimeoutSignal = nativeConfiguration.signalsConfig.tokenConfig.tokenTimeoutSignal
        val jsTimeout = nativeConfiguration.jsConfig.tokenTimeoutMs

        // Branches are checked in order. For example, with AdMob and an override of 0, the
        // override is skipped, and a JS timeout of 0 gives 750 DEFAULT.
        return when {
            // Server override only applies for AdMob
            tokenTimeoutSignal.hasTokenTimeoutMs() &&
                tokenTimeoutSignal.tokenTimeoutMs > 0 &&
                mediationProvider == MediationProvider.MEDIATION_PROVIDER_ADMOB ->
                TokenTimeout(tokenTimeoutSignal.tokenTimeoutMs, TokenTimeoutSource.OVERRIDE)

            // Base timeout when the override does not apply
            jsTimeout > 0 -> TokenTimeout(jsTimeout, TokenTimeoutSource.BASE)

            // Fallback
            else -> TokenTimeout(750, TokenTimeoutSource.DEFAULT)
        }
    }
}
