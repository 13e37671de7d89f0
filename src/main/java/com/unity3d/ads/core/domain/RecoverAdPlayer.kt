/*
 * Recovers the ad player behind an AdObject and reports one of four outcomes: recovered, not
 * needed, not recoverable, or failed with a reason string.
 */
package com.unity3d.ads.core.domain

import com.unity3d.ads.core.data.model.AdObject

interface RecoverAdPlayer {
    suspend operator fun invoke(adObject: AdObject): Result

    sealed class Result {
        object Recovered : Result()
        object NotNeeded : Result()
        object NotRecoverable : Result()
        /**
         * Failed is the only outcome that carries data, and the companion lists four reason codes
         * as string constants.
         */
        data class Failed(
            val reason: String,
        ) : Result()
    }

    companion object {
        const val REASON_AD_VIEWER_ERROR = "ad_viewer_error"
        const val REASON_EXCEPTION = "exception"
        const val REASON_TIMEOUT = "timeout"
        const val REASON_NO_LOAD_DATA = "no_load_data"
    }
}
