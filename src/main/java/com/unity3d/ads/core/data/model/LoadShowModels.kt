package com.unity3d.ads.core.data.model

import com.unity3d.ads.UnityAds

/** The kind of ad a load is for. */
enum class LoadAdType { REWARDED_OFFERS }

/** A load as the SDK passes it on: the placement, the ad markup, bid and watermark when given, the extras. */
data class LoadConfigurationInternal(
    val placementId: String,
    val adMarkup: String?,
    val bidId: String?,
    val watermark: String?,
    val extras: Map<String, Any>,
    val adType: LoadAdType,
)

/** A show as the SDK passes it on to the ad player. */
data class ShowConfigurationInternal(
    val customRewardServerId: String?,
    val extraParameters: Map<String, Any>,
)

/** The callbacks of one show, by placement. */
interface Listeners {
    fun onStart(placementId: String)
    fun onClick(placementId: String)
    fun onRewarded(placementId: String)
    fun onLeftApplication(placementId: String)
    fun onComplete(placementId: String, state: UnityAds.UnityAdsShowCompletionState)
    fun onError(placementId: String, error: UnityAds.UnityAdsShowError, message: String)
}

/** What the ad player reports during a show; a show ends with Completed or Error. */
sealed class ShowEvent {
    object Started : ShowEvent()
    object Clicked : ShowEvent()
    data class Completed(val state: UnityAds.UnityAdsShowCompletionState) : ShowEvent()
    data class Error(val message: String) : ShowEvent()
}

/** An event of an offerwall shown in the ad player, by its name. */
data class OfferwallShowEvent(val name: String)
