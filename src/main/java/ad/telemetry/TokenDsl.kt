/*
 * Wraps a Token.Builder from create; id and data take ByteString, kind takes an Int, and origin
 * and scope both take a SessionEvent.
 */
package ad.telemetry

import com.google.protobuf.ByteString

class TokenDsl private constructor (private val builder: Token.Builder) {

  companion object Dsl {

    fun create(builder: Token.Builder): ad.telemetry.TokenDsl = TokenDsl(builder)
  }


  fun build(): Token =       builder.build()

  fun setId(value: ByteString) { builder.setId(value) }

  fun setKind(value: Int) { builder.setKind(value) }

  fun setData(value: ByteString) { builder.setData(value) }

  fun setOrigin(value: SessionEvent) { builder.setOrigin(value) }

  fun setSource(value: String) { builder.setSource(value) }

  /**
   * Shares the SessionEvent type with setOrigin, so swapping the two still compiles.
   */
  fun setScope(value: SessionEvent) { builder.setScope(value) }

}
