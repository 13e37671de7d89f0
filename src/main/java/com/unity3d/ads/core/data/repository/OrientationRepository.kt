/*
 * Keeps the display orientation current by listening for configuration changes on the given
 * context.
 */
package com.unity3d.ads.core.data.repository

import android.content.ComponentCallbacks
import android.content.Context
import android.content.res.Configuration
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** The display's orientation (a Configuration.ORIENTATION_ value), updated on each configuration change. */
class OrientationRepository(context: Context) {
    /**
     * Starts from the context's configuration at construction, so a value exists before any change
     * arrives.
     */
    private val current = MutableStateFlow(context.resources.configuration.orientation)
    val orientation: StateFlow<Int> = current

    init {
        context.registerComponentCallbacks(object : ComponentCallbacks {
            override fun onConfigurationChanged(newConfig: Configuration) {
                // StateFlow ignores an equal value, so a configuration change that leaves the
                // orientation as it was reaches no collector.
                current.value = newConfig.orientation
            }

            @Deprecated("Deprecated in Java")
            override fun onLowMemory() {}
        })
    }
}
