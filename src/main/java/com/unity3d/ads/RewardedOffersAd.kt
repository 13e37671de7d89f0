/*
 * Wraps a loaded rewarded-offers ad object and runs its load and show flows. The static load
 * checks for an application context, then, in the "load_scope" coroutine scope, builds an internal
 * load configuration with a fresh transaction id and passes it to UnityAdsImplementation. Its
 * InternalLoadListener either wraps the resulting AdObject in a new instance or forwards the
 * error. The show method runs in the "show_scope" coroutine scope: it writes the show
 * configuration and the resolved activity into the shared AdObject, calls the SDK show, and maps
 * the SDK callbacks onto RewardedOffersShowListener. The init block watches the AdObject's state
 * flow so it can report expiry.
 */
package com.unity3d.ads

import android.content.Context
import com.unity3d.ads.core.data.datasource.CurrentActivityDataSource
import com.unity3d.ads.core.data.model.AdObject
import com.unity3d.ads.core.data.model.AdObjectState
import com.unity3d.ads.core.data.model.Listeners
import com.unity3d.ads.core.data.model.LoadAdType
import com.unity3d.ads.core.data.model.LoadConfigurationInternal
import com.unity3d.ads.core.data.model.ShowConfigurationInternal
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.InternalLoadListener
import com.unity3d.ads.core.domain.SafeCallbackInvoke
import com.unity3d.ads.core.domain.SendDiagnosticEvent
import com.unity3d.ads.core.extensions.toUUID
import com.unity3d.services.UnityAdsSDK
import com.unity3d.services.ads.UnityAdsImplementation
import com.unity3d.services.core.di.ServiceKey
import com.unity3d.services.core.di.ServiceProvider
import com.unity3d.services.core.misc.Utilities
import com.unity3d.services.core.properties.ClientProperties
import ad.telemetry.PublicErrorCode
import java.lang.ref.WeakReference
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.launch

@UnityAdsExperimental
public class RewardedOffersAd internal constructor(
  private val adObject: AdObject,
  private val safeCallbackInvoke: SafeCallbackInvoke,
) {
  /**
   * Read when expiry happens, not at construction, so a listener assigned any time before the ad
   * expires is still called.
   */
  public var onAdExpired: AdExpiredListener<RewardedOffersAd>? = null

  init {
    // Notify the listener once, when the ad object first reaches the expired state
    adObject.adPlayer?.scope?.launch {
      // take(1) ends the collection after the first EXPIRED value, so later emissions never notify
      // again; if adPlayer or its scope is null, the watcher never starts and onAdExpired is never
      // called.
      adObject.state.filter { it == AdObjectState.EXPIRED }.take(1).collect {
        safeCallbackInvoke {
          onAdExpired?.onAdExpired(this@RewardedOffersAd)
        }
      }
    }
  }

  public companion object {
    @JvmStatic
    public fun load(
      configuration: LoadConfiguration,
      listener: LoadListener<RewardedOffersAd>,
    ) {
      // A null application context is treated as not initialized: the listener receives a null ad
      // and the LOAD_NOT_INITIALIZED error on the caller's thread, and no coroutine is launched.
      if (ClientProperties.getApplicationContext() == null) {
        Utilities.wrapCustomerListener {
          listener.onAdLoaded(
            null,
            UnityAdsError(
              PublicErrorCode.PUBLIC_ERROR_CODE_LOAD_NOT_INITIALIZED.number,
              "Unity Ads SDK ad load failed: The Unity Ads SDK is not initialized. Initialize the SDK before loading ads.",
            ),
          )
        }
        return
      }

      // The rest of the load runs asynchronously in this scope, so load returns before any
      // listener call from this path.
      val scope = ServiceProvider.get<CoroutineScope>("load_scope")
      scope.launch {
        // runCatching covers only exceptions thrown while building options and starting the load;
        // failures the SDK reports later arrive through onAdLoadFail.
        runCatching {
          val loadConfigurationInternal =
            LoadConfigurationInternal(
              configuration.placementId,
              null,
              null,
              null,
              configuration.extras.toMap(),
              LoadAdType.REWARDED_OFFERS,
            )

          // Each call gets a new random UUID as its object id, so repeated loads of one placement
          // carry distinct ids.
          val transactionId = UUID.randomUUID()
          val loadOptions =
            UnityAdsLoadOptions().apply {
              setObjectId(transactionId.toString())
              this.loadConfiguration = loadConfigurationInternal
            }

          UnityAdsImplementation.getInstance().load(
            configuration.placementId,
            loadOptions,
            object : InternalLoadListener {
              override fun onAdLoaded(adObject: AdObject) {
                // The invoker fetched here is used for the success callback and is also handed to
                // the new ad, whose expiry notification then goes through the same invoker.
                val safeCallbackInvoke = ServiceProvider.get<SafeCallbackInvoke>()
                safeCallbackInvoke { listener.onAdLoaded(RewardedOffersAd(adObject, safeCallbackInvoke), null) }
              }

              override fun onAdLoadFail(error: UnityAdsError) {
                // The listener gets a null ad and the SDK's error unchanged.
                Utilities.wrapCustomerListener { listener.onAdLoaded(null, error) }
              }
            },
          )
        }.onFailure { exception ->
          Utilities.wrapCustomerListener {
            listener.onAdLoaded(null, exception.unexpectedLoadError())
          }
        }
      }
    }

    /**
     * The code is INIT_UNKNOWN even for load failures; a throwable with no message yields text
     * ending in "error: null".
     */
    private fun Throwable.unexpectedLoadError(): UnityAdsError =
      UnityAdsError(
        PublicErrorCode.PUBLIC_ERROR_CODE_INIT_UNKNOWN.number,
        "Unity Ads SDK load failed due to unexpected error: $message",
      )
  }

  public fun show(
    context: Context,
    configuration: ShowConfiguration? = null,
    listener: RewardedOffersShowListener? = null,
  ) {
    // Uses the same guard as load but reports SHOW_INTERNAL through onFailed; with a null
    // listener, nothing is reported and the method just returns.
    if (ClientProperties.getApplicationContext() == null) {
      Utilities.wrapCustomerListener {
        listener?.onFailed(
          this@RewardedOffersAd,
          UnityAdsError(
            PublicErrorCode.PUBLIC_ERROR_CODE_SHOW_INTERNAL.number,
            getShowErrorMsg(PublicErrorCode.PUBLIC_ERROR_CODE_SHOW_INTERNAL),
          ),
        )
      }
      return
    }

    ServiceProvider.get<CoroutineScope>("show_scope").launch {
      val showConfigurationInternal =
        ShowConfigurationInternal(
          customRewardServerId = configuration?.customRewardString,
          extraParameters = configuration?.extras ?: emptyMap(),
        )

      val showOptions =
        UnityAdsShowOptions().apply {
          // The object id comes from the loaded ad's opportunityId, which ties this show to that
          // ad, unlike the random id used in load.
          setObjectId(adObject.opportunityId.toUUID().toString())
          this.showConfiguration = showConfigurationInternal
        }

      // These writes change the shared AdObject before show starts, so anything that reads it
      // during the show sees the custom reward string and configuration.
      adObject.showConfiguration = configuration
      adObject.playerServerId = configuration?.customRewardString

      val currentActivityDataSource = ServiceProvider.get<CurrentActivityDataSource>()
      val sendDiagnosticEvent = ServiceProvider.get<SendDiagnosticEvent>()
      val sessionRepository = ServiceProvider.get<SessionRepository>()

      val currentActivity = currentActivityDataSource.getCurrentActivity()

      commitExtras(
        context = context,
        currentActivity = currentActivity,
        configuration = configuration,
      )

      val effectiveActivity =
        resolveEffectiveActivity(
          context = context,
          currentActivity = currentActivity,
          adObject = adObject,
          sendDiagnosticEvent = sendDiagnosticEvent,
          sessionRepository = sessionRepository,
        )

      // Only a WeakReference is stored, so the ad does not keep the activity alive; a null result
      // clears the field.
      adObject.activity = effectiveActivity?.let { WeakReference(it) }

      UnityAdsSDK().show(
        adObject.placementId,
        showOptions,
        object : Listeners {
          // Show callbacks call the listener directly, without the wrapping used on the load path.
          override fun onStart(placementId: String) {
            listener?.onStarted(this@RewardedOffersAd)
          }

          override fun onClick(placementId: String) {
            listener?.onClicked(this@RewardedOffersAd)
          }

          override fun onComplete(
            placementId: String,
            state: UnityAds.UnityAdsShowCompletionState,
          ) {
            // The when covers both completion states with no else branch, so a new enum value
            // would fail to compile here instead of being mapped silently.
            val finishState =
              when (state) {
                UnityAds.UnityAdsShowCompletionState.COMPLETED -> ShowFinishState.COMPLETED
                UnityAds.UnityAdsShowCompletionState.SKIPPED -> ShowFinishState.SKIPPED
              }
            listener?.onCompleted(this@RewardedOffersAd, finishState)
          }

          override fun onError(
            placementId: String,
            error: UnityAds.UnityAdsShowError,
            message: String,
          ) {
            // Only TIMEOUT, EXPIRED and ALREADY_SHOWING get their own public codes; every other
            // show error becomes SHOW_INTERNAL, and the SDK's message argument is not passed on,
            // since the text comes from getShowErrorMsg.
            val errorCode =
              when (error) {
                UnityAds.UnityAdsShowError.TIMEOUT -> PublicErrorCode.PUBLIC_ERROR_CODE_TIMEOUT
                UnityAds.UnityAdsShowError.EXPIRED -> PublicErrorCode.PUBLIC_ERROR_CODE_SHOW_EXPIRED
                UnityAds.UnityAdsShowError.ALREADY_SHOWING -> PublicErrorCode.PUBLIC_ERROR_CODE_SHOW_ALREADY_SHOWN
                else -> PublicErrorCode.PUBLIC_ERROR_CODE_SHOW_INTERNAL
              }
            listener?.onFailed(
              this@RewardedOffersAd,
              UnityAdsError(
                errorCode.number,
                getShowErrorMsg(errorCode),
              ),
            )
          }

          // The reward outcome reaches callers only as the COMPLETED or SKIPPED finish state in
          // onCompleted.
          override fun onRewarded(placementId: String) {
            // no-op
          }

          override fun onLeftApplication(placementId: String) {
            // no-op
          }
        },
      )
    }
  }
}
