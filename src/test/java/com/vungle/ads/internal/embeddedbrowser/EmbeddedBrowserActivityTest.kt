/*
 * Drives the embedded browser activity through whole sessions. A session is opened through the
 * session manager, and the activity is built from the intent it started and inspected through
 * Robolectric shadows of its WebView and buttons. The policy carries an inline-install URL and
 * whitelists the scheme Game. Metrics are read back from the metrics endpoint through sentMetrics,
 * and leftApp counts calls of the callback given to openBrowser.
 */
package com.vungle.ads.internal.embeddedbrowser

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import com.vungle.ads.internal.model.AdConfig
import com.vungle.ads.internal.network.MetricsEndpoint
import com.vungle.ads.internal.util.UrlUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class EmbeddedBrowserActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val policy = PolicyFactory.createPolicy(AdConfig(iiUrl = II_URL, schemeWhitelist = listOf("Game")))!!
    /**
     * Incremented by the open callback, which the test expects once a navigation has been handed
     * to another app.
     */
    private var leftApp = 0

    @Before
    fun setUp() {
        resetBrowserState()
        // Only apps registered by a test can open a URL.
        shadowOf(app).checkActivities(true)
    }

    /**
     * Opens a fullscreen session owned by the test instance and builds the activity from the
     * intent that open started, so nothing may consume that intent in between.
     */
    private fun startBrowser(url: String): ActivityController<EmbeddedBrowserActivity> {
        BrowserSessionManager.openBrowser(app, policy, AdMetadata("fullscreen"), UrlUtils("p", "c"), this, url) { leftApp++ }
        return Robolectric.buildActivity(EmbeddedBrowserActivity::class.java, shadowOf(app).nextStartedActivity).setup()
    }

    /**
     * Depth-first search of a view tree that collects every view of the given type, including the
     * starting view. Views that are neither of the type nor groups contribute nothing.
     */
    private fun <T : View> find(view: View, type: Class<T>): List<T> =
        if (type.isInstance(view)) listOf(type.cast(view))
        else (view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { find(g.getChildAt(it), type) } }.orEmpty()

    @Test
    fun sessionShowsTheUrlAndSendsItsDurationWhenClosed() {
        val controller = startBrowser("https://ad.example.com/landing?id=7")
        val content = controller.get().window.decorView
        val webView = find(content, WebView::class.java).single()
        assertEquals("https://ad.example.com/landing?id=7", shadowOf(webView).lastLoadedUrl)
        val buttons = find(content, Button::class.java).associateBy { it.text.toString() }
        // canGoBack is faked so that the Back button has history to use. Exactly one goBack call
        // is then expected.
        shadowOf(webView).setCanGoBack(true)
        buttons.getValue("Back").performClick()
        assertEquals(1, shadowOf(webView).goBackInvocations)

        // The clock moves 1500 ms before Close, so the duration read after destroy is at least
        // 1500. The 2000 bound leaves room for time spent in setup, and the metric's url keeps
        // only the scheme and host.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1500))
        buttons.getValue("Close").performClick()
        assertTrue(controller.get().isFinishing)
        controller.destroy()
        val last = MetricsEndpoint.received.last()
        assertEquals("EMBEDDED_BROWSER_SESSION_DURATION source=fullscreen;url=https://ad.example.com", sentMetrics().last())
        assertTrue(last.value!! in 1500L..2000L)
        assertFalse(BrowserSessionManager.isOpen())
    }

    @Test
    fun navigationsFollowThePolicy() {
        val browser = startBrowser(STORE_URL).get()
        val webView = find(browser.window.decorView, WebView::class.java).single()
        // A store URL shows the inline-install page instead.
        assertEquals(II_URL, shadowOf(webView).lastLoadedUrl)
        val client = shadowOf(webView).webViewClient
        @Suppress("DEPRECATION")
        fun navigate(url: String) = client.shouldOverrideUrlLoading(webView, url)

        // false lets the WebView load the page itself, and true means the activity kept the
        // navigation. Here it blocks an unknown scheme and a whitelisted game URL that no
        // installed app can open, because the policy lowercased the whitelisted Game.
        assertFalse(navigate("https://ad.example.com/next"))
        assertTrue(navigate("other://blocked"))
        assertTrue(navigate("game://level/1")) // whitelisted but no app installed: blocked
        assertNull(shadowOf(app).nextStartedActivity)
        assertEquals(0, leftApp)

        // Once a browsable activity is registered for the game URL, the same navigation starts it,
        // calls the open callback once and sends an app-opened metric with trigger navigation.
        val game = Intent(Intent.ACTION_VIEW, Uri.parse("game://level/1")).addCategory(Intent.CATEGORY_BROWSABLE)
        shadowOf(app.packageManager).addResolveInfoForIntent(game, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.example.game"; name = "Main" }
        })
        assertTrue(navigate("game://level/1"))
        assertEquals("game://level/1", shadowOf(app).nextStartedActivity.dataString)
        assertEquals(1, leftApp)
        assertEquals("EMBEDDED_BROWSER_APP_OPENED source=fullscreen;trigger=navigation", sentMetrics().last())

        // A download request, for an APK here, is answered with a download-blocked metric.
        shadowOf(webView).downloadListener.onDownloadStart("https://ad.example.com/a.apk", "", "", "", 0)
        assertEquals("EMBEDDED_BROWSER_DOWNLOAD_BLOCKED source=fullscreen", sentMetrics().last())
    }
}
