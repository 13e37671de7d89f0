/*
 * Tests the click flow that chooses between a deeplink, the embedded browser and an external app.
 * The file also holds the constants and helpers the other browser tests share. click passes a
 * policy resolution, banner metadata and a presenter callback. It records in calls the deeplink
 * outcome and the click and left-app callbacks, in the order they fire, so each test can assert
 * both what was started and that order. Robolectric's record of started intents and the metrics
 * endpoint are the other outputs checked.
 */
package com.vungle.ads.internal.embeddedbrowser

import android.content.Intent
import com.vungle.ads.internal.model.AdConfig
import com.vungle.ads.internal.network.MetricsEndpoint
import com.vungle.ads.internal.ui.PresenterCallback
import com.vungle.ads.internal.util.UrlUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The default app-store pattern matches this URL, so under the usual policy a click on it goes to
 * the embedded browser.
 */
const val STORE_URL = "https://play.google.com/store/apps/details?id=com.example.game"
/**
 * When a policy carries this page, the browser loads it in place of a store URL.
 */
const val II_URL = "https://ii.example.com/install"

/** Clears the process-wide browser state and the metrics sent by an earlier test. */
fun resetBrowserState() {
    // All four manager fields are cleared. A browserOpen left set would make a test's first click
    // be consumed as a repeat.
    BrowserSessionManager.pendingBrowser = null
    BrowserSessionManager.activityRef = null
    BrowserSessionManager.ownerRef = null
    BrowserSessionManager.browserOpen = false
    MetricsEndpoint.received.clear()
}

/**
 * Formats each received metric as its name, a space and its detail, the form every assertion
 * compares against.
 */
fun sentMetrics(): List<String> = MetricsEndpoint.received.map { "${it.name} ${it.detail}" }

@RunWith(RobolectricTestRunner::class)
class EmbeddedBrowserClickFlowTest {
    private val app = RuntimeEnvironment.getApplication()
    private val policy = PolicyFactory.createPolicy(AdConfig(iiUrl = II_URL))!!
    private val calls = mutableListOf<String>()

    @Before
    fun setUp() = resetBrowserState()

    private fun click(url: String, resolution: EmbeddedBrowserResolution, deeplink: String? = null) =
        EmbeddedBrowserClickFlow.handleAdClick(
            app, url, deeplink, resolution, AdMetadata("banner"), UrlUtils("placement", "creative"),
            object : PresenterCallback {
                override fun onDeeplinkClick(opened: Boolean) { calls += "deeplink=$opened" }
            },
            BrowserSessionManager, this, { calls += "click" }, { calls += "left" },
        )

    private fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    @Test
    fun storeUrlClickOpensTheEmbeddedBrowserOnce() {
        click(STORE_URL, EmbeddedBrowserResolution.Valid(policy))
        assertEquals(EmbeddedBrowserActivity::class.java.name, nextStarted()!!.component!!.className)
        // Opening the browser fires the click callback but not the left-app one, and sends one
        // request metric.
        assertEquals(listOf("click"), calls)
        assertEquals(listOf("EMBEDDED_BROWSER_REQUEST source=banner"), sentMetrics())
        // While the browser is open a second click is consumed.
        click(STORE_URL, EmbeddedBrowserResolution.Valid(policy))
        assertNull(nextStarted())
        assertEquals(listOf("click"), calls)
    }

    @Test
    fun deeplinkGoesFirstAndAFailedOneFallsThrough() {
        // With no activity checking, the deeplink intent starts, so the presenter sees true and
        // then click and left fire. No browser metric is sent because the browser path is not
        // taken.
        click(STORE_URL, EmbeddedBrowserResolution.Valid(policy), deeplink = "game://open")
        assertEquals("game://open", nextStarted()!!.dataString)
        assertEquals(listOf("deeplink=true", "click", "left"), calls)
        assertEquals(emptyList<String>(), sentMetrics())

        calls.clear()
        shadowOf(app).checkActivities(true)
        click(STORE_URL, EmbeddedBrowserResolution.Valid(policy), deeplink = "game://open")
        assertEquals(EmbeddedBrowserActivity::class.java.name, nextStarted()!!.component!!.className)
        assertEquals(listOf("deeplink=false", "click"), calls)
    }

    @Test
    fun otherHostOpensInAnInstalledApp() {
        // A URL outside the store pattern is sent to an installed app with
        // FLAG_ACTIVITY_REQUIRE_NON_BROWSER, so a plain web browser cannot take it, and no browser
        // session opens.
        click("https://shop.example.com/item", EmbeddedBrowserResolution.Valid(policy))
        val intent = nextStarted()!!
        assertEquals("https://shop.example.com/item", intent.dataString)
        assertEquals(Intent.FLAG_ACTIVITY_REQUIRE_NON_BROWSER, intent.flags and Intent.FLAG_ACTIVITY_REQUIRE_NON_BROWSER)
        assertEquals(listOf("click", "left"), calls)
        assertEquals("EMBEDDED_BROWSER_APP_OPENED source=banner;trigger=click_url", sentMetrics().last())
        assertFalse(BrowserSessionManager.isOpen())
    }

    @Test
    fun unusableConfigFallsBackToTheExternalApp() {
        // Each resolution that is not Valid falls back to an ACTION_VIEW intent. DisabledConfig
        // sends a request and a disabled_config fallback. InvalidIndex sends a request, its own
        // reason, then an invalid_index fallback. UnknownWebView adds no metric at all.
        click(STORE_URL, EmbeddedBrowserResolution.DisabledConfig)
        assertEquals(Intent.ACTION_VIEW, nextStarted()!!.action)
        assertEquals(listOf("click", "left"), calls)
        click(STORE_URL, EmbeddedBrowserResolution.InvalidIndex("index_out_of_range"))
        click(STORE_URL, EmbeddedBrowserResolution.UnknownWebView)
        assertEquals(
            listOf(
                "EMBEDDED_BROWSER_REQUEST source=banner",
                "EMBEDDED_BROWSER_FALLBACK source=banner;reason=disabled_config",
                "EMBEDDED_BROWSER_REQUEST source=banner",
                "EMBEDDED_BROWSER_INVALID_INDEX source=banner;reason=index_out_of_range",
                "EMBEDDED_BROWSER_FALLBACK source=banner;reason=invalid_index",
            ),
            sentMetrics(),
        )
    }
}
