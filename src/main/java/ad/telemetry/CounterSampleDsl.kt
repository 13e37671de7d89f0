package ad.telemetry

class CounterSampleDsl private constructor (private val builder: AssetLoadEvent.Builder) {

  companion object Dsl {

    fun create(builder: AssetLoadEvent.Builder): ad.telemetry.CounterSampleDsl = CounterSampleDsl(builder)
  }


  fun build(): AssetLoadEvent =       builder.build()

  /**
   * These write AssetLoadEvent fields under other names: recorded goes to cacheHit, first and
   * last seen go to size and caching time.
   */
  fun setRecorded(value: Boolean) { builder.setCacheHit(value) }
  fun setFirstSeenMillis(value: Long) { builder.setCachedAssetSizeBytes(value) }
  fun setLastSeenMillis(value: Long) { builder.setCachingTimeMs(value) }
  fun setTotal(value: Long) { builder.setLoadTimeMs(value) }
  fun setSampleRate(value: Int) { builder.setMandatoryFilesRequested(value) }
}
