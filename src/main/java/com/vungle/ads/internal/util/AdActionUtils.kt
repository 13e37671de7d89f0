package com.vungle.ads.internal.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.vungle.ads.internal.ui.PresenterCallback

object AdActionUtils {

    private const val TAG = "AdActionUtils"

    /**
     * Opens [deeplinkUrl] in the app that handles it, telling [presenter] whether it opened;
     * failing that, opens [url] outside the SDK. Returns true when an activity was started.
     */
    fun launch(
        deeplinkUrl: String?,
        url: String?,
        context: Context,
        urlUtils: UrlUtils?,
        presenter: PresenterCallback?,
        newTask: Boolean,
    ): Boolean {
        if (!deeplinkUrl.isNullOrEmpty()) {
            val opened = start(context, deeplinkUrl, urlUtils, newTask)
            presenter?.onDeeplinkClick(opened)
            if (opened) return true
        }
        return !url.isNullOrEmpty() && start(context, url, urlUtils, newTask)
    }

    private fun start(context: Context, url: String, urlUtils: UrlUtils?, newTask: Boolean): Boolean {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        if (newTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return try {
            context.startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            VungleLogger.e(TAG, "no app opens the URL for $urlUtils")
            false
        }
    }
}
