/*
 * Caches one asset on the IO dispatcher and reports the outcome as a CacheResult. invoke times the
 * work, cache decides between the stored file and a new download, and download writes through a
 * temporary file. Every outcome, success or failure, is recorded in the ad's tracker when it has
 * one.
 */
package com.unity3d.ads.core.domain

import com.unity3d.ads.core.data.model.AdObject
import com.unity3d.ads.core.data.model.CacheError
import com.unity3d.ads.core.data.model.CacheResult
import com.unity3d.ads.core.extensions.elapsedMillis
import com.unity3d.services.core.properties.ApplicationContextProvider
import java.io.File
import java.io.IOException
import java.net.URL
import java.security.MessageDigest
import kotlin.time.TimeSource
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Downloads an asset into the app's cache directory. A file cached less than urlCacheTtl seconds
 * ago is used as it is. The ad's cache tracker counts each call.
 */
class CacheFile(
    private val contextProvider: ApplicationContextProvider,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) {
    suspend operator fun invoke(
        url: String,
        adObject: AdObject,
        filename: String?,
        urlCacheTtl: Long,
        isRequired: Boolean,
    ): CacheResult = withContext(ioDispatcher) {
        val mark = TimeSource.Monotonic.markNow()
        val result = cache(url, filename, urlCacheTtl)
        // The elapsed time covers the freshness check and any download. A null tracker skips
        // recording.
        adObject.assetCacheTracker?.record(isRequired, result, mark.elapsedMillis().toLong())
        result
    }

    private fun cache(url: String, filename: String?, ttlSeconds: Long): CacheResult {
        val cacheDir = contextProvider.applicationContext?.cacheDir ?: return CacheResult.Failure(CacheError.NO_CONTEXT)
        val dir = File(cacheDir, "assets").apply { mkdirs() }
        // Without a filename, the name is the URL's SHA-256 as 64 hex characters, so the same URL
        // maps to the same file.
        val file = File(dir, filename ?: sha256(url))
        // The TTL is in seconds. With a TTL of 3600 and a file modified 600000 ms ago, 600000 <
        // 3600000, so the file is reused.
        val fresh = file.exists() && System.currentTimeMillis() - file.lastModified() < ttlSeconds * 1000
        return if (fresh) CacheResult.Success(file, fromCache = true) else download(url, file)
    }

    private fun download(url: String, file: File): CacheResult {
        // Writing to ".part" and renaming afterwards keeps a broken download from appearing under
        // the final name, where the freshness check would accept it.
        val partial = File(file.path + ".part")
        return try {
            URL(url).openStream().use { input -> partial.outputStream().use { input.copyTo(it) } }
            if (!partial.renameTo(file)) throw IOException("Cannot move ${partial.name}")
            CacheResult.Success(file, fromCache = false)
        } catch (e: IOException) {
            partial.delete()
            CacheResult.Failure(CacheError.DOWNLOAD_FAILED)
        }
    }

    private fun sha256(text: String) =
        MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}
