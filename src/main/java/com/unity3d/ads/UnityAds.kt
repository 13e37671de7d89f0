package com.unity3d.ads

/** The SDK's public names that callers outside it see. */
object UnityAds {
    /** Why an initialization failed, as the older listener receives it. */
    enum class UnityAdsInitializationError { INVALID_ARGUMENT }

    /** How a show ended for the viewer. */
    enum class UnityAdsShowCompletionState { COMPLETED, SKIPPED }

    /** Why a show failed. */
    enum class UnityAdsShowError { INTERNAL_ERROR, TIMEOUT, EXPIRED, ALREADY_SHOWING }
}

/** A public error: a numeric public error code and its message. */
data class UnityAdsError(val code: Int, val message: String)

/** The older initialization listener; a failure arrives with its reason and message. */
interface IUnityAdsInitializationListener {
    fun onInitializationFailed(error: UnityAds.UnityAdsInitializationError, message: String)
}

/** The newer initialization listener: one callback, with an error when the initialization failed. */
fun interface InitializationListener {
    fun onInitializationComplete(error: UnityAdsError?)
}

/** The mediation network that asks for a token, by its name. */
data class MediationInfo(val name: String)
