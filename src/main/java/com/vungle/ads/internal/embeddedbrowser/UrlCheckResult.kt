package com.vungle.ads.internal.embeddedbrowser

/** How [BrowserUrlUtils.checkUrl] classifies a navigation. */
sealed interface UrlCheckResult

/** A store URL: the browser handles it under the store rule. */
object Handled : UrlCheckResult

/** Any other URL: it loads normally. */
object Unhandled : UrlCheckResult

/** Not a valid http(s) URL: it is blocked. */
object InvalidUrl : UrlCheckResult
