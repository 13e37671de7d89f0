package com.unity3d.services.ads.offerwall

/** An event the app's offerwall sends to the ad player, by its name. */
data class OfferwallEvent(val name: String)
