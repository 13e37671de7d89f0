/*
 * Stands in for the web ad player: the ad viewer page and its script, which run in a WebView on a
 * device. Only the page's part is here; the SDK's side (the WebView container, the bridge and the
 * use cases that make them) is in src/main. Robolectric's WebView loads no page and runs no script,
 * so here the player plays the page's part on that WebView. When the container loads the URL, it
 * reads the page there and the ad's data through the functions the SDK exposed, and reports the
 * load (or its error). It keeps the events the SDK sends it through the bridge. When told to show,
 * it puts its WebView in the show's activity and plays the ad for the duration in the ad data: it
 * reports started, then completed; a tap on the WebView is a click, which opens the ad data's click
 * URL with its launch flags through the SDK; its Skip button skips the ad.
 */
package com.unity3d.ads.adplayer

import android.app.Activity
import android.util.Base64
import android.view.ViewGroup
import android.widget.Button
import com.unity3d.ads.UnityAds.UnityAdsShowCompletionState
import com.unity3d.ads.adplayer.model.LoadEvent
import com.unity3d.ads.core.data.model.AdObject
import com.unity3d.ads.core.data.model.OfferwallShowEvent
import com.unity3d.ads.core.data.model.ShowEvent
import com.unity3d.services.ads.offerwall.OfferwallEvent
import java.net.URL
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/** The ad player: the page's script, and what the SDK tells the page. */
class WebViewAdPlayer(
    private val bridge: AndroidWebViewBridge,
    override val webViewContainer: AndroidWebViewContainer,
    adObject: AdObject,
) : AdPlayer {
    override val scope = CoroutineScope(adObject.adScope.coroutineContext + SupervisorJob(adObject.adScope.coroutineContext.job))
    override val onLoadEvent = MutableSharedFlow<LoadEvent>(replay = 1)
    private val showEvents = Channel<ShowEvent>(Channel.UNLIMITED)
    override val onShowEvent: Flow<ShowEvent> = showEvents.receiveAsFlow()
    override val onOfferwallEvent: Flow<OfferwallShowEvent> = emptyFlow()

    /** What the SDK told the page, in order. */
    val messages: MutableList<Pair<String, Any?>> = CopyOnWriteArrayList()
    @Volatile private var durationMillis = 0L
    @Volatile private var clickUrl = ""
    @Volatile private var clickFlags = JSONArray()
    @Volatile private var playback: Job? = null
    private var skipButton: Button? = null
    private val ended = AtomicBoolean(false)

    init {
        webViewContainer.loadedUrls.onEach { url -> onLoadEvent.emit(runPage(url)) }.launchIn(scope)
        bridge.eventsToPage.onEach { (name, data) -> messages += name to data.toString() }.launchIn(scope)
    }

    private suspend fun runPage(url: String): LoadEvent = try {
        withContext(Dispatchers.IO) { URL(url).readText() }
        val adData = String(Base64.decode(bridge.call("getAdData") as String, Base64.NO_WRAP))
        JSONObject(adData).run {
            durationMillis = getLong("durationMillis")
            clickUrl = getString("clickUrl")
            clickFlags = getJSONArray("clickFlags")
        }
        LoadEvent.Completed
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        LoadEvent.Error("The ad viewer page failed: $e")
    }

    override suspend fun requestShow(showOptions: Map<String, Any>) {
        messages += "requestShow" to showOptions
    }

    /** Puts the WebView in the show's activity; the first time, the ad starts to play. */
    override fun show(showOptions: ShowOptions) {
        scope.launch(Dispatchers.Main) {
            val activity = (showOptions as? AndroidShowOptions)?.context as? Activity
                ?: return@launch showEvents.send(ShowEvent.Error("No activity to show the ad in"))
            val webView = webViewContainer.webView
            (webView.parent as? ViewGroup)?.removeView(webView)
            activity.addContentView(webView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            messages += "show" to activity
            if (playback != null) return@launch
            webView.setOnClickListener {
                showEvents.trySend(ShowEvent.Clicked)
                scope.launch { bridge.call("openUrl", clickUrl, clickFlags) }
            }
            skipButton = Button(activity).apply {
                text = "Skip"
                setOnClickListener { end(UnityAdsShowCompletionState.SKIPPED) }
                activity.addContentView(this, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            }
            showEvents.send(ShowEvent.Started)
            // The video plays in real time, off the main looper (which Robolectric's clock drives).
            playback = launch(Dispatchers.Default) {
                delay(durationMillis)
                end(UnityAdsShowCompletionState.COMPLETED)
            }
        }
    }

    private fun end(state: UnityAdsShowCompletionState) {
        if (ended.compareAndSet(false, true)) {
            playback?.cancel()
            showEvents.trySend(ShowEvent.Completed(state))
        }
    }

    override fun dispatchShowCompleted() {
        messages += "showCompleted" to null
    }

    override suspend fun onAllowedPiiChange(bytes: ByteArray) { messages += "allowedPii" to bytes }
    override suspend fun onBroadcastEvent(broadcastEvent: String) { messages += "broadcast" to broadcastEvent }
    override suspend fun sendActivityDestroyed() { messages += "activityDestroyed" to null }
    override suspend fun sendFocusChange(hasFocus: Boolean) { messages += "focus" to hasFocus }
    override suspend fun sendMuteChange(isMuted: Boolean) { messages += "mute" to isMuted }
    override suspend fun sendOfferwallEvent(offerwallEvent: OfferwallEvent) { messages += "offerwall" to offerwallEvent }
    override suspend fun sendPrivacyFsmChange(bytes: ByteArray) { messages += "privacyFsm" to bytes }
    override suspend fun sendUserConsentChange(bytes: ByteArray) { messages += "userConsent" to bytes }
    override suspend fun sendVisibilityChange(isVisible: Boolean) { messages += "visibility" to isVisible }
    override suspend fun sendVolumeChange(volume: Double) { messages += "volume" to volume }

    override suspend fun destroy() {
        withContext(Dispatchers.Main) { skipButton?.let { (it.parent as? ViewGroup)?.removeView(it) } }
        webViewContainer.destroy()
        super.destroy()
    }
}
