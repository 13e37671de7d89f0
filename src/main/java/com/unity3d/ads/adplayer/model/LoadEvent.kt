package com.unity3d.ads.adplayer.model

/** How the ad viewer's page load ended. */
sealed class LoadEvent {
    object Completed : LoadEvent()
    data class Error(val message: String) : LoadEvent()
}
