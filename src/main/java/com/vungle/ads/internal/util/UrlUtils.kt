package com.vungle.ads.internal.util

/** The ad that a URL, metric or error belongs to. */
data class UrlUtils(val placementId: String?, val creativeId: String?)
