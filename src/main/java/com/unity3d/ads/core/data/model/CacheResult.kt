package com.unity3d.ads.core.data.model

import java.io.File

/** The outcome of caching one asset. */
sealed class CacheResult {
    data class Success(val file: File, val fromCache: Boolean) : CacheResult()
    data class Failure(val error: CacheError) : CacheResult()
}

enum class CacheError { NO_CONTEXT, DOWNLOAD_FAILED }

/** Counts the cache work of one ad's load; [snapshot] is null until an asset was cached or tried. */
class AssetCacheTracker {
    private var files = 0
    private var hits = 0
    private var sizeBytes = 0L
    private var timeMs = 0L
    private var mandatoryRequested = 0
    private var mandatoryCached = 0

    @Synchronized
    fun record(isRequired: Boolean, result: CacheResult, elapsedMs: Long) {
        files++
        timeMs += elapsedMs
        if (isRequired) mandatoryRequested++
        if (result is CacheResult.Success) {
            if (result.fromCache) hits++
            sizeBytes += result.file.length()
            if (isRequired) mandatoryCached++
        }
    }

    @Synchronized
    fun snapshot(): Snapshot? = if (files == 0) null else
        Snapshot(hits == files, sizeBytes, timeMs, mandatoryRequested, mandatoryCached)

    /** cacheHit is true when every asset came from the cache. */
    data class Snapshot(
        val cacheHit: Boolean?,
        val cachedAssetSizeBytes: Long?,
        val cachingTimeMs: Long?,
        val mandatoryFilesRequested: Int?,
        val mandatoryFilesCached: Int?,
    )
}
