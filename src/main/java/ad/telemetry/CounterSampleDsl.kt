/*
 * Wraps an AssetLoadEvent.Builder supplied to create and forwards five asset-load fields to it, so
 * set the fields first and call build last.
 */
package ad.telemetry

/**
 * The builder is held by reference, so any code still holding it sees these writes.
 */
class CounterSampleDsl private constructor (private val builder: AssetLoadEvent.Builder) {

  companion object Dsl {

    fun create(builder: AssetLoadEvent.Builder): ad.telemetry.CounterSampleDsl = CounterSampleDsl(builder)
  }


  fun build(): AssetLoadEvent =       builder.build()

  fun setCacheHit(value: Boolean) { builder.setCacheHit(value) }
  fun setCachedAssetSizeBytes(value: Long) { builder.setCachedAssetSizeBytes(value) }
  fun setCachingTimeMs(value: Long) { builder.setCachingTimeMs(value) }
  fun setLoadTimeMs(value: Long) { builder.setLoadTimeMs(value) }
  fun setMandatoryFilesRequested(value: Int) { builder.setMandatoryFilesRequested(value) }
}
