package com.vungle.ads.internal.embeddedbrowser

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build

import com.safedk.android.analytics.brandsafety.BrandSafetyUtils
import com.safedk.android.utils.Logger

import com.vungle.ads.internal.util.VungleLogger

import java.net.URI

/**
 * URL/intent helpers for the embedded browser: the store-host and scheme allow-lists, scheme
 * classification and opening URLs in installed apps.
 */
internal abstract class EmbeddedBrowserUrls {

    companion object {


    // Hosts allowed when the policy has a store_view pattern (see [isHostAllowed]).
    val STORE_HOSTS = setOf("play.google.com", "market.android.com", "play.app.goo.gl")

    fun tryOpenExternal(
        context: Context, url: String?,
        policy: EmbeddedBrowserPolicy,
    ): Boolean {
        // Short-circuits: a null URL, or one that should stay embedded, never fires an intent.
        return url != null && shouldOpenExternally(url, policy) &&
            openInBrowserApp(context, url)
    }

    /**
     * True when [url] has a host that is neither allowed by [isHostAllowed] nor matched by the
     * policy's store_view pattern.
     */
    fun shouldOpenExternally(
        url: String, policy: EmbeddedBrowserPolicy,
    ): Boolean {
        // A URL that is invalid, unparseable or has no host is kept in the embedded browser.
        val host = if (BrowserUrlUtils.isValidUrl(url)) {
            try { URI(url).host } catch (e: Throwable) { null }
        } else null
        if (host == null) return false
        // Only hosts that are neither allowed nor matched by store_view leave for an installed
        // app.
        if (isHostAllowed(url, policy)) return false
        val storeView = policy.storeViewPattern
        // The store_view pattern is matched against the whole URL, not just the host.
        if (storeView != null && storeView.containsMatchIn(url)) return false
        return true
    }

    /**
     * Returns true if [url] is allowed by the embedded-browser config.
     *
     * When the store_view pattern exists, **only** the hosts in [STORE_HOSTS]
     * are allowed. Otherwise, the app-store URL pattern is the destination whitelist.
     *
     * @see [shouldOpenExternally] which also applies the `store_view` pattern.
     */
    fun isHostAllowed(
        url: String, policy: EmbeddedBrowserPolicy,
    ): Boolean {
        if (!BrowserUrlUtils.isValidUrl(url)) return false
        if (policy.storeViewPattern == null) {
            // Without a store_view pattern, the app-store URL pattern is the whitelist.
            val pattern = policy.appStoreUrlPattern
            // With neither pattern set, no URL is allowed.
            return pattern != null && pattern.containsMatchIn(url)
        }
        val host = try {
            URI(url).host
        } catch (e: Throwable) {
            null
        }
        // The host comparison ignores case, so "PLAY.google.com" matches. A subdomain of a listed
        // host does not.
        return host != null && host.lowercase() in STORE_HOSTS
    }

    // === Custom-scheme deep links =============================================================

    // Schemes that are not treated as custom schemes.
    val STANDARD_SCHEMES =
        setOf("http", "https", "about", "data", "javascript", "file", "content", "intent", "blob", "ws", "wss", "ftp")

    // A URI scheme is ALPHA *( ALPHA / DIGIT / "+" / "-" / "." ) (RFC 3986 §3.1).
    val SCHEME_PATTERN = Regex("[A-Za-z][A-Za-z0-9+.-]*")

    /** True when [url] carries a valid scheme that is not in [STANDARD_SCHEMES]. */
    fun hasCustomScheme(url: String): Boolean {
        val colon = url.indexOf(':')
        // The scheme is the text before the first ':' and must be a valid URI-scheme token.
        if (colon <= 0) return false
        val scheme = url.substring(0, colon)
        return SCHEME_PATTERN.matches(scheme) && scheme.lowercase() !in STANDARD_SCHEMES
    }

    /**
     * Opens a custom-scheme [url] in an installed app when its scheme is in [schemeWhitelist].
     * Returns true only when an app was started.
     */
    fun openCustomScheme(
        context: EmbeddedBrowserActivity,
        url: String,
        schemeWhitelist: Set<String>
    ): Boolean {
        if (!hasCustomScheme(url)) return false
        // The scheme is lowercased, so schemeWhitelist entries only match if they are lowercase.
        val scheme = url.substringBefore(':').lowercase()
        if (!schemeWhitelist.contains(scheme)){
            return false
        }
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        return try {
            startActivitySafedk(context, intent)
            VungleLogger.d("EmbeddedBrowser", "custom scheme opened in an installed app")
            true
        } catch (e: ActivityNotFoundException) {
            // No app handles the scheme.
            false
        } catch (e: Exception) {
            // Only the exception class name is logged, never the URL.
            VungleLogger.e(
                "EmbeddedBrowser",
                "custom-scheme open failed: ${e.javaClass.simpleName}"
            )
            false
        }
    }

    /**
     * Fires an implicit `ACTION_VIEW` + `CATEGORY_BROWSABLE` intent that only a non-browser app
     * may handle and returns true only if one opened [url]. No-op (false) below API 30.
     */
    fun openInBrowserApp(context: Context, url: String): Boolean {
        // The non-browser flag only exists from API 30, so earlier levels always stay in the
        // embedded browser.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return false
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
            addCategory(Intent.CATEGORY_BROWSABLE)
            // With this flag, startActivity throws ActivityNotFoundException when only browsers
            // could handle the URL.
            addFlags(Intent.FLAG_ACTIVITY_REQUIRE_NON_BROWSER)
            // Starting an activity from a non-Activity context requires NEW_TASK.
            if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        return try {
            startActivitySafedk(context, intent)
            VungleLogger.d("EmbeddedBrowser", "url opened in an installed app")
            true
        } catch (e: ActivityNotFoundException) {
            // No app can open this URL.
            false
        } catch (e: Exception) {
            VungleLogger.e("EmbeddedBrowser", "app-open check failed: ${e.javaClass.simpleName}")
            false
        }
    }

        // Starts [intent] after reporting it to SafeDK's ad-click detection.
        fun startActivitySafedk(context: Context, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
            // A null intent starts nothing.
            if (intent == null) return
            // The click is reported before startActivity, so it is recorded even when no app
            // handles the intent.
            BrandSafetyUtils.detectAdClick(intent, "com.vungle")
            context.startActivity(intent)
        }
    }
}
