/*
 * Checks how PolicyFactory turns an ad config into an embedded browser policy: which fields it
 * normalizes, when it returns no policy at all, and how rejected, empty or custom patterns end up
 * in the result.
 */
package com.vungle.ads.internal.embeddedbrowser

import com.vungle.ads.internal.model.AdConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PolicyFactoryTest {

    @Test
    fun policyIsBuiltFromTheConfig() {
        // Whitelist entries come back trimmed and lowercased, and an empty inline-install URL is
        // stored as null.
        val policy = PolicyFactory.createPolicy(
            AdConfig(storeViewPattern = "store\\.example\\.com/app", iiUrl = "", schemeWhitelist = listOf(" Game ", "maps")),
        )!!
        assertTrue(policy.storeViewPattern!!.containsMatchIn("https://store.example.com/app/1"))
        assertNull(policy.iiUrl)
        assertNull(policy.storeViewPatternInvalid)
        assertEquals(setOf("game", "maps"), policy.schemeWhitelist)
        // A store-view pattern replaces the app-store pattern.
        assertNull(policy.appStoreUrlPattern)
    }

    @Test
    fun noBrowserFieldGivesNoPolicy() {
        // A config built with no arguments gives null rather than a policy.
        assertNull(PolicyFactory.createPolicy(AdConfig()))
    }

    @Test
    fun rejectedStorePatternsGiveAReasonAndNoAppStorePattern() {
        // A 2049-character pattern is over the accepted length. The policy is still built, with a
        // reason string where the pattern would be, and the app-store pattern stays off instead of
        // taking its default.
        val tooLong = PolicyFactory.createPolicy(AdConfig(storeViewPattern = "a".repeat(2049)))!!
        assertEquals("over_length", tooLong.storeViewPatternInvalid)
        assertNull(tooLong.storeViewPattern)
        assertNull(tooLong.appStoreUrlPattern)
        val invalid = PolicyFactory.createPolicy(AdConfig(storeViewPattern = "(unclosed"))!!
        assertEquals("invalid_regex", invalid.storeViewPatternInvalid)
        assertNull(invalid.appStoreUrlPattern)
    }

    @Test
    fun appStorePatternDefaultsWhenNullAndIsOffWhenEmpty() {
        // A null app-store pattern gets the shared default instance itself. An empty string turns
        // the pattern off, an invalid one is dropped to null, and a valid custom one is compiled
        // and used.
        assertSame(
            DefaultPatterns.APP_STORE_URL_PATTERN,
            PolicyFactory.createPolicy(AdConfig(iiUrl = II_URL))!!.appStoreUrlPattern,
        )
        assertNull(PolicyFactory.createPolicy(AdConfig(appStoreUrlPattern = ""))!!.appStoreUrlPattern)
        assertNull(PolicyFactory.createPolicy(AdConfig(appStoreUrlPattern = "(bad"))!!.appStoreUrlPattern)
        val custom = PolicyFactory.createPolicy(AdConfig(appStoreUrlPattern = "apps\\.example\\.com"))!!
        assertTrue(custom.appStoreUrlPattern!!.containsMatchIn("https://apps.example.com/x"))
    }
}
