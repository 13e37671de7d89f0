package com.unity3d.ads.core.domain

import ad.telemetry.AdPlayerOptions
import com.unity3d.ads.adplayer.AdPlayer
import com.unity3d.ads.adplayer.ExposedFunction
import com.unity3d.ads.adplayer.WebViewBridge
import com.unity3d.ads.adplayer.WebViewContainer
import com.unity3d.ads.core.data.model.AdObject
import kotlinx.coroutines.CoroutineScope

/** The steps LoadAdViewer runs; the ad-player layer implements them. */
interface GetWebViewContainerUseCase {
    suspend operator fun invoke(adScope: CoroutineScope, adObject: AdObject): WebViewContainer
}

interface GetWebViewBridgeUseCase {
    operator fun invoke(container: WebViewContainer, adScope: CoroutineScope): WebViewBridge
}

interface GetAdPlayer {
    operator fun invoke(
        webViewBridge: WebViewBridge, webViewContainer: WebViewContainer, adObject: AdObject, options: AdPlayerOptions,
    ): AdPlayer
}

interface HandleInvocationsFromAdViewer {
    operator fun invoke(
        adData: String, adDataRefreshToken: String, impressionConfiguration: String?, adObject: AdObject,
    ): Map<String, ExposedFunction>
}

class AdViewerLoadException(message: String?) : Exception(message)
