/*
 * Wraps a SessionCounters.Builder supplied to create, exposing paired setters and getters for most
 * integer fields so callers can read a value back before build. Getters read the builder directly,
 * so they return what was last set or what the builder already held.
 */
package ad.telemetry

class MetricsDsl private constructor (private val builder: SessionCounters.Builder) {

  companion object Dsl {

    fun create(builder: SessionCounters.Builder): ad.telemetry.MetricsDsl = MetricsDsl(builder)
  }


  fun build(): SessionCounters =       builder.build()

  fun setWidth(value: Int) { builder.setWidth(value) }

  fun setHeight(value: Int) { builder.setHeight(value) }

  fun getWidth(): Int =       builder.getWidth()

  fun getHeight(): Int =       builder.getHeight()

  fun setDepth(value: Int) { builder.setDepth(value) }

  fun getDepth(): Int =       builder.getDepth()

  fun setCount(value: Int) { builder.setCount(value) }

  fun getCount(): Int =       builder.getCount()

  fun setMin(value: Int) { builder.setMin(value) }

  fun getMin(): Int =       builder.getMin()

  fun setMax(value: Int) { builder.setMax(value) }

  fun getMax(): Int =       builder.getMax()

  fun setSum(value: Int) { builder.setSum(value) }

  fun getSum(): Int =       builder.getSum()

  /**
   * Average takes an Int, so callers must round a fractional mean before setting it.
   */
  fun setAverage(value: Int) { builder.setAverage(value) }

  fun getAverage(): Int =       builder.getAverage()

  fun setMedian(value: Int) { builder.setMedian(value) }

  fun getMedian(): Int =       builder.getMedian()

  fun setP90(value: Int) { builder.setP90(value) }

  fun getP90(): Int =       builder.getP90()

  fun setP99(value: Int) { builder.setP99(value) }

  fun getP99(): Int =       builder.getP99()

  /**
   * Bucket and slot can be set here but have no getter, so read them from the built
   * SessionCounters.
   */
  fun setBucket(value: Int) { builder.setBucket(value) }

  fun setSlot(value: Int) { builder.setSlot(value) }

}
