package com.unity3d.ads.core.domain

import ad.telemetry.AdPlayerOptions
import com.unity3d.ads.adplayer.AdPlayer
import com.unity3d.ads.adplayer.ExposedFunction
import com.unity3d.ads.adplayer.WebViewBridge
import com.unity3d.ads.adplayer.WebViewContainer
import com.unity3d.ads.core.data.model.AdObject
import kotlinx.coroutines.CoroutineScope
import org.json.JSONArray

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

/**
 * The functions the ad viewer's script may call: it reads the ad's data through them, and opens a
 * URL (the ad's click URL) with launch flags, each a JSON object of its value and minSdk.
 */
class HandleInvocationsFromAdViewer(private val openUrlWithFlags: OpenUrlWithFlags) {
    operator fun invoke(
        adData: String, adDataRefreshToken: String, impressionConfiguration: String?, adObject: AdObject,
    ): Map<String, ExposedFunction> = mapOf(
        "getAdData" to { adData },
        "getAdDataRefreshToken" to { adDataRefreshToken },
        "getImpressionConfiguration" to { impressionConfiguration },
        "openUrl" to { (url, flags) ->
            val launchFlags = List((flags as JSONArray).length()) {
                flags.getJSONObject(it).run { LaunchFlag(getInt("value"), getInt("minSdk")) }
            }
            openUrlWithFlags(adObject, url as String, launchFlags)
        },
    )
}

class AdViewerLoadException(message: String?) : Exception(message)
