/*
 * Forwards a name, a label and a ByteString payload into a Value.Builder supplied to create; build
 * returns the Value that builder produces.
 */
package ad.telemetry

import com.google.protobuf.ByteString

class ValueDsl private constructor (private val builder: Value.Builder) {

  companion object Dsl {

    fun create(builder: Value.Builder): ad.telemetry.ValueDsl = ValueDsl(builder)
  }


  fun build(): Value =       builder.build()

  fun setName(value: String) { builder.setName(value) }

  fun setLabel(value: String) { builder.setLabel(value) }

  fun setPayload(value: ByteString) { builder.setPayload(value) }
}
