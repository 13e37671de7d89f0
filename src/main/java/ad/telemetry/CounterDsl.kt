package ad.telemetry

/**
 * setFirst writes the builder's height and setSecond writes its width.
 */
class CounterDsl private constructor (private val builder: Size.Builder) {

  companion object Dsl {

    fun create(builder: Size.Builder): ad.telemetry.CounterDsl = CounterDsl(builder)
  }


  fun build(): Size =       builder.build()

  fun setFirst(value: Int) { builder.setHeight(value) }

  fun setSecond(value: Int) { builder.setWidth(value) }
}
