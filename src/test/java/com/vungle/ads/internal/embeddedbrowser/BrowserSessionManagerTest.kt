/*
 * Exercises the session manager that opens the embedded browser activity and later detaches or
 * closes it for a given owner object. Each test starts from resetBrowserState, because the manager
 * keeps its session in process-wide fields that would otherwise leak between tests. open starts a
 * session with the shared policy and owner. showBrowser then builds the activity from the intent
 * Robolectric recorded as started, so an activity only exists where a test builds one.
 */
package com.vungle.ads.internal.embeddedbrowser

import android.os.Looper
import com.vungle.ads.internal.model.AdConfig
import com.vungle.ads.internal.util.UrlUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BrowserSessionManagerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val policy = PolicyFactory.createPolicy(AdConfig(iiUrl = II_URL))!!
    private val owner = Any()

    @Before
    fun setUp() = resetBrowserState()

    /**
     * Returns whether the browser was opened. The empty trailing lambda is the callback the
     * manager receives.
     */
    private fun open(url: String?, policy: EmbeddedBrowserPolicy = this.policy) = BrowserSessionManager.openBrowser(
        app, policy, AdMetadata("native"), UrlUtils("placement", "creative"), owner, url, {},
    )

    /**
     * Consumes the next started intent, so it must follow an open call that actually started the
     * activity.
     */
    private fun showBrowser() = Robolectric.buildActivity(
        EmbeddedBrowserActivity::class.java, shadowOf(app).nextStartedActivity,
    ).setup()

    @Test
    fun openFromAnotherThreadStartsTheBrowserOnTheMainThread() {
        var opened: Boolean? = null
        // openBrowser runs off the main thread. Idling the main looper between short joins lets
        // any work the call posts there run even while the caller waits on it. join(10) bounds
        // each wait, so the loop ends soon after the thread does.
        val caller = Thread { opened = open(STORE_URL) }
        caller.start()
        while (caller.isAlive) {
            shadowOf(Looper.getMainLooper()).idle()
            caller.join(10)
        }
        assertEquals(true, opened)
        assertEquals(EmbeddedBrowserActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertEquals(STORE_URL, BrowserSessionManager.pendingBrowser!!.url)
        assertTrue(BrowserSessionManager.isOpen())
    }

    @Test
    fun invalidUrlIsRefusedAndABrokenStoreRuleIsReported() {
        // A mailto URL is refused before anything starts, and exactly one fallback metric with
        // reason invalid_url is sent.
        assertFalse(open("mailto:someone@example.com"))
        assertFalse(BrowserSessionManager.isOpen())
        assertNull(shadowOf(app).nextStartedActivity)
        assertEquals(listOf("EMBEDDED_BROWSER_FALLBACK source=native;reason=invalid_url"), sentMetrics())

        // A store-view pattern with no inline-install URL still opens the browser. The latest
        // metric reports the rule as invalid in inline-install mode, with reason missing_ii_url.
        val noIiUrl = PolicyFactory.createPolicy(AdConfig(storeViewPattern = "store\\.example\\.com"))!!
        assertTrue(open(STORE_URL, noIiUrl))
        assertEquals(
            "EMBEDDED_BROWSER_INVALID_STORE_RULE source=native;mode=inline_install;reason=missing_ii_url",
            sentMetrics().last(),
        )
    }

    @Test
    fun releaseDetachesTheAdOnlyForItsOwner() {
        open(STORE_URL)
        val browser = showBrowser().get()
        // Releasing for an unrelated object leaves the request's callback attached. Only the owner
        // given to openBrowser detaches it, and even then the URL, the open session and the
        // running activity all stay.
        BrowserSessionManager.scheduleRelease(Any())
        assertNotNull(browser.request!!.callback)
        BrowserSessionManager.scheduleRelease(owner)
        assertNull(browser.request!!.callback)
        assertEquals(STORE_URL, browser.request!!.url)
        assertTrue(BrowserSessionManager.isOpen())
        assertFalse(browser.isFinishing)
    }

    @Test
    fun cleanupClosesTheOwnersBrowser() {
        open(STORE_URL)
        val controller = showBrowser()
        // Cleanup for an unrelated object is ignored. For the real owner it finishes the activity,
        // but the session is only reported closed after the activity is destroyed.
        BrowserSessionManager.scheduleCleanup(Any())
        assertFalse(controller.get().isFinishing)
        BrowserSessionManager.scheduleCleanup(owner)
        assertTrue(controller.get().isFinishing)
        controller.destroy()
        assertFalse(BrowserSessionManager.isOpen())

        // Cleaned up before the activity came up: the session is over and the activity closes.
        open(STORE_URL)
        BrowserSessionManager.scheduleCleanup(owner)
        assertFalse(BrowserSessionManager.isOpen())
        // The activity built from the intent recorded before the cleanup finds the session over
        // and is already finishing once setup returns.
        assertTrue(showBrowser().get().isFinishing)
    }
}
