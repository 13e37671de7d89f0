/*
 * Builds an AssetLoadEvent as CounterSampleDsl does but also exposes error token, error type,
 * cached file count and message, each forwarded straight to the builder from create.
 */
package ad.telemetry

import com.google.protobuf.ByteString

class TimingDsl private constructor (private val builder: AssetLoadEvent.Builder) {

  companion object Dsl {

    fun create(builder: AssetLoadEvent.Builder): ad.telemetry.TimingDsl = TimingDsl(builder)
  }


  fun build(): AssetLoadEvent =       builder.build()

  fun setCacheHit(value: Boolean) { builder.setCacheHit(value) }
  fun setCachedAssetSizeBytes(value: Long) { builder.setCachedAssetSizeBytes(value) }
  fun setCachingTimeMs(value: Long) { builder.setCachingTimeMs(value) }
  /**
   * The error token is an opaque ByteString passed through as is.
   */
  fun setErrorToken(value: ByteString) { builder.setErrorToken(value) }
  fun setErrorType(value: OperativeEventErrorType) { builder.setErrorType(value) }

  fun setLoadTimeMs(value: Long) { builder.setLoadTimeMs(value) }

  /**
   * Cached and requested file counts are separate fields, so nothing here ties one to the other.
   */
  fun setMandatoryFilesCached(value: Int) { builder.setMandatoryFilesCached(value) }
  fun setMandatoryFilesRequested(value: Int) { builder.setMandatoryFilesRequested(value) }
  fun setMessage(value: String) { builder.setMessage(value) }
}
