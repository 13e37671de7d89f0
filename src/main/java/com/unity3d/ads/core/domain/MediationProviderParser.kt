package com.unity3d.ads.core.domain

import ad.telemetry.MediationProvider

/** The mediation provider a name stands for, ignoring case; unknown names give UNSPECIFIED. */
class MediationProviderParser {
    operator fun invoke(name: String): MediationProvider = when (name.lowercase()) {
        "admob" -> MediationProvider.MEDIATION_PROVIDER_ADMOB
        "max" -> MediationProvider.MEDIATION_PROVIDER_MAX
        "levelplay" -> MediationProvider.MEDIATION_PROVIDER_LEVELPLAY
        else -> MediationProvider.MEDIATION_PROVIDER_UNSPECIFIED
    }
}
