package com.unity3d.ads

import ad.telemetry.PublicErrorCode
import android.app.Activity
import android.content.Context
import com.unity3d.ads.core.data.model.AdObject
import com.unity3d.ads.core.data.model.LoadConfigurationInternal
import com.unity3d.ads.core.data.model.ShowConfigurationInternal
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.SendDiagnosticEvent

/** Marks the SDK's public API that may still change; callers opt in to use it. */
@RequiresOptIn(message = "This API of the ads SDK is experimental.")
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION)
annotation class UnityAdsExperimental

/** Told once when a loaded ad can no longer be shown. */
fun interface AdExpiredListener<T> {
    fun onAdExpired(ad: T)
}

/** What an app asks to load: the placement and the extras sent with the load. */
class LoadConfiguration @JvmOverloads constructor(
    val placementId: String,
    val extras: Map<String, Any> = emptyMap(),
)

/** Gets the loaded ad, or the error when the load failed. */
fun interface LoadListener<T> {
    fun onAdLoaded(ad: T?, error: UnityAdsError?)
}

/** What an app gives a show: the string passed to the reward server and the show's extras. */
class ShowConfiguration @JvmOverloads constructor(
    val customRewardString: String? = null,
    val extras: Map<String, Any>? = null,
)

/** How a rewarded offers show ended. */
enum class ShowFinishState { COMPLETED, SKIPPED }

/** Gets the events of one rewarded offers show. */
@UnityAdsExperimental
interface RewardedOffersShowListener {
    fun onStarted(ad: RewardedOffersAd)
    fun onClicked(ad: RewardedOffersAd)
    fun onCompleted(ad: RewardedOffersAd, state: ShowFinishState)
    fun onFailed(ad: RewardedOffersAd, error: UnityAdsError)
}

/** The options of a load or a show; the object id names the ad they are for. */
open class UnityAdsBaseOptions {
    @Volatile private var id: String? = null
    val objectId: String? get() = id

    fun setObjectId(objectId: String) {
        id = objectId
    }
}

class UnityAdsLoadOptions : UnityAdsBaseOptions() {
    var loadConfiguration: LoadConfigurationInternal? = null
}

class UnityAdsShowOptions : UnityAdsBaseOptions() {
    var showConfiguration: ShowConfigurationInternal? = null
}

/** The message that goes with a public show error code. */
fun getShowErrorMsg(code: PublicErrorCode): String = "Ad show failed: " + when (code) {
    PublicErrorCode.PUBLIC_ERROR_CODE_TIMEOUT -> "The ad did not get ready to show in time."
    PublicErrorCode.PUBLIC_ERROR_CODE_SHOW_EXPIRED -> "The ad has expired. Load a new ad before showing."
    PublicErrorCode.PUBLIC_ERROR_CODE_SHOW_ALREADY_SHOWN -> "The ad has already been shown."
    else -> "An internal error occurred."
}

/** Commits the show's extras to the app's ad metadata before the show; nothing to do without extras. */
fun commitExtras(context: Context, currentActivity: Activity?, configuration: ShowConfiguration?) {
    val extras = configuration?.extras?.takeIf { it.isNotEmpty() } ?: return
    (currentActivity ?: context).getSharedPreferences(SHOW_EXTRAS_PREFERENCES, Context.MODE_PRIVATE).edit()
        .apply { extras.forEach { (key, value) -> putString(key, value.toString()) } }
        .commit()
}

private const val SHOW_EXTRAS_PREFERENCES = "ads_show_extras"

/**
 * The activity the ad shows in: the context the app passed when it is an activity, else the
 * activity in front. Without either, a diagnostic tells so.
 */
fun resolveEffectiveActivity(
    context: Context,
    currentActivity: Activity?,
    adObject: AdObject,
    sendDiagnosticEvent: SendDiagnosticEvent,
    sessionRepository: SessionRepository,
): Activity? = (context as? Activity ?: currentActivity).also {
    if (it == null) {
        sendDiagnosticEvent(
            "native_show_no_activity",
            diagnosticContext = sessionRepository.gameId?.let { gameId -> mapOf("game_id" to gameId) },
            adObject = adObject,
        )
    }
}
