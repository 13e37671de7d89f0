package com.unity3d.ads.core.domain

import android.content.ActivityNotFoundException
import android.content.Intent
import com.unity3d.ads.core.data.model.AdObject
import com.unity3d.ads.core.log.Logger
import com.unity3d.services.core.properties.ApplicationContextProvider

/**
 * Opens a URL from the application context in a new task. Returns false when there is no context,
 * when no activity handles the intent, or, with onlyIfResolvable, when none would.
 */
class AndroidHandleOpenUrl(
    private val contextProvider: ApplicationContextProvider,
    private val intentCreation: IntentCreation,
    private val logger: Logger,
) {
    operator fun invoke(
        adObject: AdObject,
        url: String,
        pkg: String?,
        action: String,
        categories: List<String>?,
        onlyIfResolvable: Boolean,
    ): Boolean {
        val context = contextProvider.applicationContext ?: return false
        val intent = intentCreation(url, null, pkg, categories).setAction(action).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (onlyIfResolvable && intent.resolveActivity(context.packageManager) == null) return false
        return try {
            context.startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            logger.error("No activity opens $url for ad ${adObject.placementId}", e)
            false
        }
    }
}
