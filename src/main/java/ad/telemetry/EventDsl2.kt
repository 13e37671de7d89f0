/*
 * Fills an Events.Event.Builder passed to create through one forwarding setter per field, and
 * build then yields the event; the wrapper adds no checks of its own.
 */
package ad.telemetry

import com.google.protobuf.ByteString
import com.google.protobuf.Timestamp

class EventDsl2 private constructor (private val builder: Events.Event.Builder) {

  companion object Dsl {

    fun create(builder: Events.Event.Builder): ad.telemetry.EventDsl2 = EventDsl2(builder)
  }


  fun build(): Events.Event =       builder.build()

  /**
   * Timestamp and duration share the Timestamp type, so a swapped pair still compiles.
   */
  fun setTimestamp(value: Timestamp) { builder.setTimestamp(value) }

  fun setCategory(value: Category) { builder.setCategory(value) }

  fun setAction(value: Action) { builder.setAction(value) }

  fun setDetails(value: AdIdentifiers) { builder.setDetails(value) }

  fun setDuration(value: Timestamp) { builder.setDuration(value) }

  /**
   * Extra is an opaque ByteString that this wrapper passes through unchanged.
   */
  fun setExtra(value: ByteString) { builder.setExtra(value) }

  /**
   * Owner is typed as a SessionEvent and is handed to the builder as is.
   */
  fun setOwner(value: SessionEvent) { builder.setOwner(value) }

}
