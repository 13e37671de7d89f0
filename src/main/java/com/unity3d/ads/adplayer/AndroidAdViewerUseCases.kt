/*
 * Supplies the Android pieces of the ad viewer: a WebView container, the bridge that container
 * already holds, and a WebViewAdPlayer built from both. The bridge and player steps cast to the
 * Android types, so they work only with a container and bridge made by these classes.
 */
package com.unity3d.ads.adplayer

import ad.telemetry.AdPlayerOptions
import android.webkit.WebView
import com.unity3d.ads.core.data.model.AdObject
import com.unity3d.ads.core.domain.GetAdPlayer
import com.unity3d.ads.core.domain.GetWebViewBridgeUseCase
import com.unity3d.ads.core.domain.GetWebViewContainerUseCase
import com.unity3d.services.core.properties.ApplicationContextProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Makes the WebView, on the main thread, with the application context. */
class AndroidGetWebViewContainer(private val contextProvider: ApplicationContextProvider) : GetWebViewContainerUseCase {
    override suspend operator fun invoke(adScope: CoroutineScope, adObject: AdObject): WebViewContainer =
        withContext(Dispatchers.Main) {
            // A WebView must be built on the main thread. With no application context,
            // checkNotNull throws IllegalStateException out of this suspend call.
            AndroidWebViewContainer(WebView(checkNotNull(contextProvider.applicationContext) { "No application context" }))
        }
}

/** The container's own bridge to its page. */
class AndroidGetWebViewBridge : GetWebViewBridgeUseCase {
    /**
     * Hands back the container's own bridge instead of making a new one; any other
     * WebViewContainer type fails the cast with ClassCastException.
     */
    override operator fun invoke(container: WebViewContainer, adScope: CoroutineScope): WebViewBridge =
        (container as AndroidWebViewContainer).bridge
}

class AndroidGetAdPlayer : GetAdPlayer {
    override operator fun invoke(
        webViewBridge: WebViewBridge, webViewContainer: WebViewContainer, adObject: AdObject, options: AdPlayerOptions,
    ): AdPlayer = WebViewAdPlayer(webViewBridge as AndroidWebViewBridge, webViewContainer as AndroidWebViewContainer, adObject)
}
