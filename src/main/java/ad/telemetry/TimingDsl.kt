package ad.telemetry

import com.google.protobuf.ByteString

class TimingDsl private constructor (private val builder: AssetLoadEvent.Builder) {

  companion object Dsl {

    fun create(builder: AssetLoadEvent.Builder): ad.telemetry.TimingDsl = TimingDsl(builder)
  }


  fun build(): AssetLoadEvent =       builder.build()

  /**
   * These setter names differ from the AssetLoadEvent fields they write: enabled goes to cacheHit,
   * start and end go to size and caching time.
   */
  fun setEnabled(value: Boolean) { builder.setCacheHit(value) }
  fun setStartMillis(value: Long) { builder.setCachedAssetSizeBytes(value) }
  fun setEndMillis(value: Long) { builder.setCachingTimeMs(value) }
  fun setLabel(value: ByteString) { builder.setErrorToken(value) }
  fun setUnit(value: OperativeEventErrorType) { builder.setErrorType(value) }

  fun setElapsedMillis(value: Long) { builder.setLoadTimeMs(value) }

  fun setCount(value: Int) { builder.setMandatoryFilesCached(value) }
  fun setRetries(value: Int) { builder.setMandatoryFilesRequested(value) }
  fun setSource(value: String) { builder.setMessage(value) }
}
