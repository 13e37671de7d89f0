/*
 * Checks three service helpers under Robolectric: a lazy delegate that only caches once a context
 * exists, the lookup of the primary external storage directory, and the reader that takes the
 * billing library version from properties resources. Each test builds its input in place, with a
 * temporary folder supplying the real directory and files, and asserts the value the helper
 * returns.
 */
package com.unity3d.services.core.properties

import android.content.Context
import android.os.UserHandle
import android.os.storage.StorageManager
import com.unity3d.ads.core.utils.getExternalStorageDir
import com.unity3d.services.store.gpbl.bridges.billingclient.BillingLibraryVersionReader
import java.io.File
import java.util.Collections
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.StorageVolumeBuilder

@RunWith(RobolectricTestRunner::class)
class ServicesHelpersTest {
    @get:Rule val tmp = TemporaryFolder()

    @Test fun lazyOnceContextSetCachesOnlyWithContext() {
        var context: Context? = null
        val provider = object : ApplicationContextProvider { override val applicationContext get() = context }
        var runs = 0
        // While the provider has no context the block reruns on every read, so the first two reads
        // give 1 and 2; once the context is set, the next read runs it a third time and that 3 is
        // kept for every later read.
        val value by provider.lazyOnceContextSet { ++runs }
        assertEquals(listOf(1, 2), listOf(value, value))
        context = RuntimeEnvironment.getApplication()
        assertEquals(listOf(3, 3), listOf(value, value))
    }

    @Test fun externalStorageDirIsThePrimaryVolume() {
        val app = RuntimeEnvironment.getApplication()
        val dir = tmp.newFolder("emulated")
        shadowOf(app.getSystemService(StorageManager::class.java)).addStorageVolume(
            StorageVolumeBuilder("primary", dir, "Internal", UserHandle.getUserHandleForUid(0), "mounted").setIsPrimary(true).build())
        assertEquals(dir, getExternalStorageDir(app))
    }

    @Test fun billingVersionFromTheFirstWellFormedResource() {
        // With no loader argument the reader uses its default resources, which the test expects to
        // yield 7.1.1.
        assertEquals("7.1.1", BillingLibraryVersionReader().read())
        // Three resources in order. The first names the billing client but its version 6.0-beta is
        // not accepted, and the second names another client. The third is used, with the spaces
        // around its version trimmed.
        val files = listOf("client=billing\nversion=6.0-beta", "client=other\nversion=5.0", "client=billing\nversion= 6.2.1 ")
            .mapIndexed { i, text -> File(tmp.root, "b$i.properties").apply { writeText(text) }.toURI().toURL() }
        // getResources is replaced outright, so the reader sees exactly the three temporary files
        // under billing.properties and nothing under any other name.
        val loader = object : ClassLoader(null) {
            override fun getResources(name: String) = Collections.enumeration(if (name == "billing.properties") files else emptyList())
        }
        assertEquals("6.2.1", BillingLibraryVersionReader(loader).read())
    }
}
