package ad.telemetry

class CounterSampleDsl private constructor (private val builder: AssetCacheStats.AssetCacheStatsBuilder) {

  companion object Dsl {

    fun create(builder: AssetCacheStats.AssetCacheStatsBuilder): ad.telemetry.CounterSampleDsl = CounterSampleDsl(builder)
  }


  fun build(): AssetCacheStats =       builder.build()

  /**
   * These write AssetCacheStats fields under other names: recorded goes to cacheHit, first and
   * last seen go to size and caching time.
   */
  fun setRecorded(value: Boolean) { builder.setCacheHit(value) }
  fun setFirstSeenMillis(value: Long) { builder.setCachedAssetSizeBytes(value) }
  fun setLastSeenMillis(value: Long) { builder.setCachingTimeMs(value) }
  fun setTotal(value: Long) { builder.setLoadTimeMs(value) }
  fun setSampleRate(value: Int) { builder.setMandatoryFilesRequested(value) }
}
