package com.unity3d.ads

import ad.telemetry.PublicErrorCode
import android.content.Context
import com.unity3d.ads.core.domain.AndroidMissingContextInitFailure
import com.unity3d.ads.core.domain.InitializeSDK
import com.unity3d.services.core.di.ServiceProvider
import com.unity3d.services.core.misc.Utilities

/** The SDK's public names that callers outside it see. */
object UnityAds {
    /** Why an initialization failed, as the older listener receives it. */
    enum class UnityAdsInitializationError { INTERNAL_ERROR, INVALID_ARGUMENT }

    /** How a show ended for the viewer. */
    enum class UnityAdsShowCompletionState { COMPLETED, SKIPPED }

    /** Why a show failed. */
    enum class UnityAdsShowError { INTERNAL_ERROR, TIMEOUT, EXPIRED, ALREADY_SHOWING }

    /**
     * Initializes the SDK for the game with the app's context; the listener hears when it is done
     * or why it failed (without a context, at once).
     */
    @JvmStatic fun initialize(context: Context?, gameId: String, listener: IUnityAdsInitializationListener?) {
        if (context == null) return ServiceProvider.get<AndroidMissingContextInitFailure>()(listener)
        ServiceProvider.get<InitializeSDK>()(context, gameId) { error ->
            Utilities.wrapCustomerListener {
                if (error == null) {
                    listener?.onInitializationComplete()
                } else {
                    listener?.onInitializationFailed(UnityAdsInitializationError.INTERNAL_ERROR, initFailedMessage(error))
                }
            }
        }
    }

    /** As the other form; this listener hears the outcome in one call, with the error when it failed. */
    @JvmStatic fun initialize(context: Context?, gameId: String, listener: InitializationListener?) {
        if (context == null) return ServiceProvider.get<AndroidMissingContextInitFailure>()(listener)
        ServiceProvider.get<InitializeSDK>()(context, gameId) { error ->
            Utilities.wrapCustomerListener {
                listener?.onInitializationComplete(
                    error?.let { UnityAdsError(PublicErrorCode.PUBLIC_ERROR_CODE_INIT_UNKNOWN.number, initFailedMessage(it)) },
                )
            }
        }
    }

    private fun initFailedMessage(error: Throwable) = "Ads SDK initialization failed: ${error.message}"
}

/** A public error: a numeric public error code and its message. */
data class UnityAdsError(val code: Int, val message: String)

/** The older initialization listener; a failure arrives with its reason and message. */
interface IUnityAdsInitializationListener {
    fun onInitializationComplete()

    fun onInitializationFailed(error: UnityAds.UnityAdsInitializationError, message: String)
}

/** The newer initialization listener: one callback, with an error when the initialization failed. */
fun interface InitializationListener {
    fun onInitializationComplete(error: UnityAdsError?)
}

/** The mediation network that asks for a token, by its name. */
data class MediationInfo(val name: String)
