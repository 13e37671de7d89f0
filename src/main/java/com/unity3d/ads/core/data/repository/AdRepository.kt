package com.unity3d.ads.core.data.repository

import com.unity3d.ads.core.data.model.AdObject
import com.unity3d.ads.core.extensions.toUUID
import java.util.concurrent.ConcurrentHashMap

/** The loaded ads waiting for their show, by opportunity id (as a UUID string). */
class AdRepository {
    private val ads = ConcurrentHashMap<String, AdObject>()

    fun addAd(adObject: AdObject) {
        ads[adObject.opportunityId.toUUID().toString()] = adObject
    }

    fun getAd(opportunityId: String): AdObject? = ads[opportunityId]
}
