package com.unity3d.ads.core.domain

import com.unity3d.ads.core.data.model.AdObject

/**
 * Each flag carries a minimum SDK level alongside its value.
 */
interface OpenUrlWithFlags {
    /**
     * Opens the given url with the given flags
     *
     * @param url The URL to open
     * @param flags Flags to launch with
     */
    suspend operator fun invoke(adObject: AdObject, url: String, flags: List<LaunchFlag>): Boolean
}
