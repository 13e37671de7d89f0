package com.vungle.ads.internal.embeddedbrowser

import android.app.Activity
import android.os.Bundle
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.LinearLayout
import com.vungle.ads.internal.SessionDurationTimer
import com.vungle.ads.internal.protos.Sdk.SDKMetric.SDKMetricType
import com.vungle.ads.internal.util.VungleLogger

private const val TAG = "EmbeddedBrowser"

/**
 * The in-app browser: shows the pending [BrowserRequest] in a WebView with back, forward and
 * close, applies its policy to each navigation, blocks downloads and sends the session's duration
 * when it closes.
 */
class EmbeddedBrowserActivity : Activity() {

    /** The session shown; null when none was pending. */
    var request: BrowserRequest? = null

    private var webView: WebView? = null
    private val timer = SessionDurationTimer(SDKMetricType.EMBEDDED_BROWSER_SESSION_DURATION, UptimeClock)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val pending = BrowserSessionManager.takePendingBrowser()
        if (pending == null) {
            // The session was cleaned up before the activity came up.
            finish()
            return
        }
        request = pending
        BrowserSessionManager.setActivity(this)
        val web = WebViewCreator(this)
        webView = web
        web.settings.javaScriptEnabled = true
        web.webViewClient = NavigationClient()
        web.setDownloadListener { _, _, _, _, _ ->
            request?.let { EmbeddedBrowserMetrics.trackDownloadBlocked(it.source, it.urlUtils) }
        }
        val toolbar = LinearLayout(this)
        toolbar.addView(button("Back", WebViewGoBack(web)))
        toolbar.addView(button("Forward", WebViewGoForward(web)))
        toolbar.addView(button("Close", ActivityFinisher(this)))
        val root = LinearLayout(this)
        root.orientation = LinearLayout.VERTICAL
        root.addView(toolbar)
        root.addView(web, LinearLayout.LayoutParams(MATCH_PARENT, 0, 1f))
        setContentView(root)
        timer.start()
        if (!route(web, pending.url)) web.loadUrl(pending.url)
    }

    override fun onDestroy() {
        request?.let {
            timer.stop()
            EmbeddedBrowserMetrics.trackAnalyticsMetric(
                timer, it.source, it.urlUtils, "url=${BrowserUrlUtils.redactUrl(it.url)}"
            )
        }
        BrowserSessionManager.onActivityDestroyed(this)
        webView?.destroy()
        super.onDestroy()
    }

    private fun button(label: String, action: () -> Unit) = Button(this).apply {
        text = label
        setOnClickListener { action() }
    }

    /** Applies the policy to a navigation to [url]; true when the WebView is not to load it. */
    private fun route(view: WebView, url: String): Boolean {
        val session = request ?: return false
        VungleLogger.d(TAG, "navigation to ${BrowserUrlUtils.redactUrl(url)}")
        if (EmbeddedBrowserUrls.openCustomScheme(this, url, session.policy.schemeWhitelist)) {
            leftApplication(session)
            return true
        }
        return when (BrowserUrlUtils.checkUrl(url, session.policy)) {
            // A store URL shows the inline-install page instead, when the policy has one.
            Handled -> {
                val iiUrl = session.policy.iiUrl
                if (iiUrl == null || BrowserUrlUtils.urlsMatch(url, iiUrl)) {
                    false
                } else {
                    view.loadUrl(iiUrl)
                    true
                }
            }
            InvalidUrl -> true
            Unhandled -> if (EmbeddedBrowserUrls.tryOpenExternal(this, url, session.policy)) {
                leftApplication(session)
                true
            } else false
        }
    }

    private fun leftApplication(session: BrowserRequest) {
        EmbeddedBrowserMetrics.trackAppOpened(session.source, session.urlUtils, OpenTrigger.NAVIGATION)
        session.callback?.invoke()
    }

    private inner class NavigationClient : WebViewClient() {
        @Suppress("OVERRIDE_DEPRECATION")
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean = route(view, url)
    }
}
