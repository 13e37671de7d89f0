/*
 * Wraps a Size.Builder handed to create, forwarding height and width to it; build then returns
 * whatever that builder produces.
 */
package ad.telemetry

class CounterDsl private constructor (private val builder: Size.Builder) {

  companion object Dsl {

    fun create(builder: Size.Builder): ad.telemetry.CounterDsl = CounterDsl(builder)
  }


  fun build(): Size =       builder.build()

  fun setHeight(value: Int) { builder.setHeight(value) }

  fun setWidth(value: Int) { builder.setWidth(value) }
}
