/*
 * Maps a mediation name to a short provider label. The three listed providers get fixed labels,
 * and any other name comes back lowercased.
 */
@file:JvmName("MediationProviderParserKt")

package com.unity3d.ads.core.domain

import ad.telemetry.MediationProvider

fun MediationProviderParser.providerName(name: String): String {
    return when (invoke(name)) {
        MediationProvider.MEDIATION_PROVIDER_LEVELPLAY -> "levelplay"
        MediationProvider.MEDIATION_PROVIDER_MAX -> "max"
        MediationProvider.MEDIATION_PROVIDER_ADMOB -> "admob"
        else -> name.lowercase()
    }
}
