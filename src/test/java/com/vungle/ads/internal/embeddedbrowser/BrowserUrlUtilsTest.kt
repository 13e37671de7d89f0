/*
 * Checks the URL helpers the embedded browser relies on: comparing two URLs, sorting a URL into
 * handled, unhandled or invalid under a policy, and deciding whether a navigation leaves the
 * browser for another app. The local policy builder sets only the store-view and app-store
 * patterns and leaves the other policy fields null or empty.
 */
package com.vungle.ads.internal.embeddedbrowser

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BrowserUrlUtilsTest {

    private fun policy(storeView: String?, appStore: String?) =
        EmbeddedBrowserPolicy(storeView?.let(::Regex), null, null, emptySet(), appStore?.let(::Regex))

    @Test
    fun urlsMatchAfterNormalizingAndHostlessUrlsOnlyWhenEqual() {
        // Scheme and host case, the default port 443, a trailing slash and the fragment are all
        // ignored, but differing queries still count. Two nulls never match, and URLs without a
        // host match only when the strings are identical.
        assertTrue(BrowserUrlUtils.urlsMatch("HTTPS://Example.com:443/a/#top", "https://example.com/a#end"))
        assertFalse(BrowserUrlUtils.urlsMatch("https://example.com/a?x=1", "https://example.com/a?x=2"))
        assertFalse(BrowserUrlUtils.urlsMatch(null, null))
        assertFalse(BrowserUrlUtils.urlsMatch("mailto:a@example.com", "mailto:b@example.com"))
        assertFalse(BrowserUrlUtils.urlsMatch("tel:123", "tel:456"))
        assertTrue(BrowserUrlUtils.urlsMatch("tel:123", "tel:123"))
    }

    @Test
    fun checkUrlLetsAConfiguredStoreViewPatternDecide() {
        val both = policy("store\\.example", "play\\.google")
        // With a store-view pattern set, only URLs it matches are Handled. about:blank stays
        // Unhandled, an ftp URL is InvalidUrl, and the store URL is Unhandled even though the
        // app-store pattern matches it. Without the store-view pattern, the app-store pattern
        // decides.
        assertEquals(Unhandled, BrowserUrlUtils.checkUrl("about:blank#x", both))
        assertEquals(InvalidUrl, BrowserUrlUtils.checkUrl("ftp://store.example/app", both))
        assertEquals(Handled, BrowserUrlUtils.checkUrl("https://store.example/app", both))
        assertEquals(Unhandled, BrowserUrlUtils.checkUrl(STORE_URL, both))
        assertEquals(Handled, BrowserUrlUtils.checkUrl(STORE_URL, policy(null, "play\\.google")))
    }

    @Test
    fun withAStoreViewPatternOnlyStoreHostsAndMatchesStayInTheBrowser() {
        val storeView = policy("store\\.example", null)
        // Store hosts in any letter case, store-view matches and unparseable text all stay in the
        // browser, while a subdomain of the store host is sent out.
        assertFalse(EmbeddedBrowserUrls.shouldOpenExternally("https://PLAY.google.com/store", storeView))
        assertFalse(EmbeddedBrowserUrls.shouldOpenExternally("https://store.example/app", storeView))
        assertFalse(EmbeddedBrowserUrls.shouldOpenExternally("not a url", storeView))
        assertTrue(EmbeddedBrowserUrls.shouldOpenExternally("https://sub.play.google.com/store", storeView))
        // With neither pattern, every valid host leaves the browser.
        assertTrue(EmbeddedBrowserUrls.shouldOpenExternally(STORE_URL, policy(null, null)))
    }
}
