package com.unity3d.ads.core.domain

import com.unity3d.ads.MediationInfo

/** Warms the signals that initialization does not need, ahead of their use. */
interface WarmNonInitSignals {
    operator fun invoke()
}

/** How long to wait for a bidding token. */
interface GetTokenTimeout {
    operator fun invoke(mediationInfo: MediationInfo?): TokenTimeout
}
