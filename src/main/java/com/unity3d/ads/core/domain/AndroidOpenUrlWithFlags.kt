/*
 * Opens a URL with a view intent whose activity flags come from a list of launch flags, and hands
 * the launch itself to AndroidHandleOpenUrl. The given IntentCreation is wrapped so that each
 * intent it builds gets the combined flags added.
 */
package com.unity3d.ads.core.domain

import android.os.Build
import com.unity3d.ads.core.data.model.AdObject
import com.unity3d.ads.core.log.Logger
import com.unity3d.services.core.properties.ApplicationContextProvider
import android.content.Intent

class AndroidOpenUrlWithFlags(
    private val contextProvider: ApplicationContextProvider,
    private val intentCreation: IntentCreation,
    private val logger: Logger,
    private val sdkInt: Int = Build.VERSION.SDK_INT,
) : OpenUrlWithFlags {
    override suspend fun invoke(
        adObject: AdObject,
        url: String,
        flags: List<LaunchFlag>,
    ): Boolean {
        // When the flags give no mask for this API level, nothing is opened and false is returned.
        val activityFlags = flags.maskFor(sdkInt) ?: return false
        return AndroidHandleOpenUrl(
            contextProvider = contextProvider,
            intentCreation = intentCreation.withFlags(activityFlags),
            logger = logger,
        )(adObject, url, null, Intent.ACTION_VIEW, null, false)
    }

    private fun IntentCreation.withFlags(activityFlags: Int): IntentCreation =
        IntentCreation { url, scheme, pkg, categories ->
            invoke(url, scheme, pkg, categories).apply {
                // A mask of zero leaves the intent's flags as they were created.
                if (activityFlags != 0) addFlags(activityFlags)
            }
        }
}
