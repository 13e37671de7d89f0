package com.unity3d.ads.adplayer

import com.unity3d.ads.adplayer.model.LoadEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow

/** The ad player over the ad viewer's web view (the members the load calls). */
interface AdPlayer {
    val scope: CoroutineScope
    val onLoadEvent: Flow<LoadEvent>

    suspend fun onAllowedPiiChange(value: ByteArray)

    suspend fun destroy() {
        scope.cancel()
    }
}

/** The web view that holds the ad viewer. */
interface WebViewContainer {
    suspend fun loadUrl(url: String)

    suspend fun destroy()
}

/** A function the ad viewer's script may call, with its arguments. */
typealias ExposedFunction = suspend (Array<Any?>) -> Any?

/** The bridge between the ad viewer's script and the SDK. */
interface WebViewBridge {
    fun setExposedFunctions(exposedFunctions: Map<String, ExposedFunction>)
}
