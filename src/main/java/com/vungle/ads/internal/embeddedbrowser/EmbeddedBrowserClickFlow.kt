package com.vungle.ads.internal.embeddedbrowser

import android.content.Context

import com.vungle.ads.internal.ui.PresenterCallback
import com.vungle.ads.internal.util.AdActionUtils
import com.vungle.ads.internal.util.UrlUtils
import com.vungle.ads.internal.util.VungleLogger

/**
 * Click handling for the ad views.
 *
 * Order: deeplink → resolve+count → open in an installed app (+app_opened) → embedded
 * browser → report click → external app as a fallback.
 */
object EmbeddedBrowserClickFlow {

    fun handleAdClick(
        context: Context,
        url: String?,
        deeplinkUrl: String?,
        resolution: EmbeddedBrowserResolution,
        source: AdMetadata,
        urlUtils: UrlUtils?,
        presenter: PresenterCallback?,
        coordinator: BrowserSessionManager,
        owner: Any,
        onAdClick: () -> Unit,
        onAdLeftApplication: () -> Unit,
    ) {
        // While a session is open, a Valid click is dropped entirely: no deeplink, no metrics and
        // no callbacks.
        if (resolution is EmbeddedBrowserResolution.Valid && coordinator.isOpen()) {
            VungleLogger.d("EmbeddedBrowserClickFlow", "browser already active, click consumed")
            return  // no count/report
        }

        // Deeplink first.
        if (deeplinkUrl != null) {
            val opened = AdActionUtils.launch(
                deeplinkUrl, null, context, urlUtils, presenter, true,
            )
            // A deeplink that fails to open falls through to the normal URL handling.
            if (opened) {
                onAdClick()
                onAdLeftApplication()
                return
            }
        }

        // Resolve the embedded-routing policy + count requests/fall_back.
        val policy = EmbeddedBrowserMetrics.resolveRequest(resolution, source, urlUtils)

        // URL opened in an installed app: report click + leave-application, no embedded browser.
        if (policy != null && EmbeddedBrowserUrls.tryOpenExternal(
                context, url, policy
            )
        ) {
            EmbeddedBrowserMetrics.trackAppOpened(source, urlUtils, OpenTrigger.CLICK_URL)
            onAdClick()
            onAdLeftApplication()
            return
        }

        // A null policy skips the browser, so the click is still reported and the external
        // fallback follows.
        val presented = policy != null && coordinator.openBrowser(
            context, policy, source, urlUtils, owner, url, onAdLeftApplication,
        )
        // The click is reported whether or not the browser opened.
        onAdClick()
        if (presented) return

        // Fall back to an external app when the browser did not open.
        if (AdActionUtils.launch(
                null, url, context, urlUtils, null, true,
            )
        ) {
            // onAdClick was already reported above, so only leave-application is signalled here.
            onAdLeftApplication()
        }
    }
}
