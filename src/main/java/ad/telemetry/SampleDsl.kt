/*
 * Wraps a Sample.Builder given to create, forwarding a score, an index, request strings and Long
 * timing and size values to it one field at a time.
 */
package ad.telemetry

class SampleDsl private constructor (private val builder: Sample.Builder) {

  companion object Dsl {

    fun create(builder: Sample.Builder): ad.telemetry.SampleDsl = SampleDsl(builder)
  }


  fun build(): Sample =       builder.build()

  fun setScore(value: Double) { builder.setScore(value) }

  fun setIndex(value: Int) { builder.setIndex(value) }

  fun setHost(value: String) { builder.setHost(value) }

  fun setPath(value: String) { builder.setPath(value) }

  fun setMethod(value: String) { builder.setMethod(value) }

  fun setLatencyMillis(value: Long) { builder.setLatencyMillis(value) }

  fun setAgent(value: String) { builder.setAgent(value) }

  fun setRegion(value: String) { builder.setRegion(value) }

  fun setZone(value: String) { builder.setZone(value) }

  fun setVersion(value: String) { builder.setVersion(value) }

  fun setLocale(value: String) { builder.setLocale(value) }

  fun setReferrer(value: String) { builder.setReferrer(value) }
  /**
   * Start, end and latency are three independent fields; for example, start 1000 and end 1250 do
   * not set latency to 250 unless setLatencyMillis(250) is also called.
   */
  fun setStartMillis(value: Long) { builder.setStartMillis(value) }
  fun setEndMillis(value: Long) { builder.setEndMillis(value) }
  fun setBytes(value: Long) { builder.setBytes(value) }
}
