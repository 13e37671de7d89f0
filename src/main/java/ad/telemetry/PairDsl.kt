/*
 * Pairs an InitializationRequestPayload key with an Events.Event value inside a Pair.Builder from
 * create; build returns the assembled Pair.
 */
package ad.telemetry

class PairDsl private constructor (private val builder: Pair.Builder) {

  companion object Dsl {

    fun create(builder: Pair.Builder): ad.telemetry.PairDsl = PairDsl(builder)
  }


  fun build(): Pair =       builder.build()

  fun setKey(value: InitializationRequestPayload) { builder.setKey(value) }

  fun setValue(value: Events.Event) { builder.setValue(value) }

}
