package com.unity3d.ads.adplayer

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import org.json.JSONObject

/**
 * The bridge between the ad viewer page's script and the SDK: the functions the SDK exposes to the
 * script, which calls them by name, and the events the SDK sends the page.
 */
class AndroidWebViewBridge : WebViewBridge {
    @Volatile private var functions: Map<String, ExposedFunction> = emptyMap()
    private val events = Channel<Pair<String, JSONObject>>(Channel.UNLIMITED)

    /** The events for the page, in the order they were sent: its script receives them. */
    val eventsToPage: Flow<Pair<String, JSONObject>> = events.receiveAsFlow()

    override fun setExposedFunctions(exposedFunctions: Map<String, ExposedFunction>) {
        functions = exposedFunctions
    }

    suspend fun call(name: String, vararg args: Any?): Any? =
        checkNotNull(functions[name]) { "No exposed function $name" }(arrayOf(*args))

    fun sendEvent(name: String, data: JSONObject) {
        events.trySend(name to data)
    }
}
