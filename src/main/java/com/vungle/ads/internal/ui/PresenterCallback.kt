package com.vungle.ads.internal.ui

/** The ad presenter, told the outcome of a deeplink click. */
interface PresenterCallback {
    fun onDeeplinkClick(opened: Boolean)
}
