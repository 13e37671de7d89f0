/*
 * Wraps a Flag.Builder from create; the two Boolean and two Int setters forward directly to it,
 * and build returns the resulting Flag.
 */
package ad.telemetry

class FlagDsl private constructor (private val builder: Flag.Builder) {

  companion object Dsl {

    fun create(builder: Flag.Builder): ad.telemetry.FlagDsl = FlagDsl(builder)
  }


  fun build(): Flag =       builder.build()

  fun setActive(value: Boolean) { builder.setActive(value) }

  fun setPriority(value: Int) { builder.setPriority(value) }

  fun setRank(value: Int) { builder.setRank(value) }

  fun setHidden(value: Boolean) { builder.setHidden(value) }

}
