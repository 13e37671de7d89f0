package com.unity3d.ads.core.domain

import com.unity3d.ads.UnityAdsError
import com.unity3d.ads.core.data.model.AdObject

/** Gets the outcome of the SDK's own load: the loaded ad object, or the public error. */
interface InternalLoadListener {
    fun onAdLoaded(adObject: AdObject)
    fun onAdLoadFail(error: UnityAdsError)
}
