package com.unity3d.services.store.gpbl.bridges.billingclient

import java.util.Properties

/**
 * Reads the Play Billing library version from the `billing.properties` classpath resources:
 * the first one whose client is `billing` and whose version is well-formed wins.
 */
class BillingLibraryVersionReader(
    private val classLoader: ClassLoader? = BillingLibraryVersionReader::class.java.classLoader,
) {
    /** Returns the version, or null if it cannot be read. Never throws. */
    fun read(): String? {
        // Lookup failures, and a null class loader, give null instead of an exception.
        val resources = try {
            classLoader?.getResources(BILLING_PROPERTIES)?.toList()
        } catch (e: Throwable) {
            null
        }

        // An unreadable or malformed resource is skipped and the next match is tried.
        return resources?.firstNotNullOfOrNull { url ->
            try {
                url.openStream().use { stream ->
                    val properties = Properties().apply { load(stream) }
                    val version = properties.getProperty(VERSION_KEY)?.trim()
                    val client = properties.getProperty(CLIENT_KEY)?.trim()
                    // Accepted only when client is "billing" and the version is dot-separated
                    // digits. For example "6.0.1" passes, but "6.0-beta" or "" is rejected.
                    version?.takeIf { client == BILLING_CLIENT && VERSION_PATTERN.matches(it) }
                }
            } catch (e: Throwable) {
                null
            }
        }
    }

    companion object {
        private const val BILLING_PROPERTIES = "billing.properties"
        private const val CLIENT_KEY = "client"
        private const val VERSION_KEY = "version"
        private const val BILLING_CLIENT = "billing"
        private val VERSION_PATTERN = Regex("\\d+(\\.\\d+)*")
    }
}
