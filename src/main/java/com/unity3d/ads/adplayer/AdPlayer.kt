package com.unity3d.ads.adplayer

import android.content.Context
import com.unity3d.ads.adplayer.model.LoadEvent
import com.unity3d.ads.core.data.model.OfferwallShowEvent
import com.unity3d.ads.core.data.model.ShowEvent
import com.unity3d.services.ads.offerwall.OfferwallEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

/** The ad player over the ad viewer's web view: what it reports, and what the SDK tells it. */
interface AdPlayer {
    val scope: CoroutineScope
    val onLoadEvent: Flow<LoadEvent>
    val onShowEvent: Flow<ShowEvent>
    val onOfferwallEvent: Flow<OfferwallShowEvent>
    val webViewContainer: WebViewContainer

    /** Gets the player ready to show; a player that is ready when made has nothing to do. */
    suspend fun prepare() {}

    /** Asks the ad viewer for a show with these options. */
    suspend fun requestShow(showOptions: Map<String, Any>)

    /** Shows the ad viewer on the display the options name. */
    fun show(showOptions: ShowOptions)

    /** Tells the ad viewer that the SDK has ended the show. */
    fun dispatchShowCompleted()

    suspend fun onAllowedPiiChange(bytes: ByteArray)
    suspend fun onBroadcastEvent(broadcastEvent: String)
    suspend fun sendActivityDestroyed()
    suspend fun sendFocusChange(hasFocus: Boolean)
    suspend fun sendMuteChange(isMuted: Boolean)
    suspend fun sendOfferwallEvent(offerwallEvent: OfferwallEvent)
    suspend fun sendPrivacyFsmChange(bytes: ByteArray)
    suspend fun sendUserConsentChange(bytes: ByteArray)
    suspend fun sendVisibilityChange(isVisible: Boolean)
    suspend fun sendVolumeChange(volume: Double)

    suspend fun destroy() {
        scope.cancel()
    }
}

/** The web view that holds the ad viewer. */
interface WebViewContainer {
    /** Turns true when the web view's render process has gone. */
    val isRenderProcessGone: StateFlow<Boolean>

    suspend fun loadUrl(url: String)

    suspend fun destroy()
}

/** A function the ad viewer's script may call, with its arguments. */
typealias ExposedFunction = suspend (Array<Any?>) -> Any?

/** The bridge between the ad viewer's script and the SDK. */
interface WebViewBridge {
    fun setExposedFunctions(exposedFunctions: Map<String, ExposedFunction>)
}

/** Where and how a show is displayed. */
interface ShowOptions

/** An Android display for a show: the activity (or context) the ad viewer is shown in. */
data class AndroidShowOptions(val context: Context) : ShowOptions
