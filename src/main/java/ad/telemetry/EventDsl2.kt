package ad.telemetry

import com.google.protobuf.ByteString as h_2
import com.google.protobuf.Timestamp as o1_2

class EventDsl2 private constructor (private val builder: Events.Event.Builder) {

  companion object Dsl {

    fun create(builder: Events.Event.Builder): ad.telemetry.EventDsl2 = EventDsl2(builder)
  }


  fun build(): Events.Event =       builder.build()

  /**
   * Timestamp and duration share the o1_2 type, so a swapped pair still compiles.
   */
  fun setTimestamp(value: o1_2) { builder.setTimestamp(value) }

  fun setCategory(value: Category) { builder.setCategory(value) }

  fun setAction(value: Action) { builder.setAction(value) }

  fun setDetails(value: AdIdentifiers) { builder.setDetails(value) }

  fun setDuration(value: o1_2) { builder.setDuration(value) }

  fun setExtra(value: h_2) { builder.setExtra(value) }

  /**
   * Owner takes a SessionEvent, the type Token uses for origin and scope.
   */
  fun setOwner(value: SessionEvent) { builder.setOwner(value) }

}
