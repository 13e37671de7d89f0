/*
 * Forwards key, color, text and style into a Label.Builder supplied to create; build hands back
 * whatever Label that builder assembles from them.
 */
package ad.telemetry

class LabelDsl private constructor (private val builder: Label.Builder) {

  companion object Dsl {

    fun create(builder: Label.Builder): ad.telemetry.LabelDsl = LabelDsl(builder)
  }


  fun build(): Label =       builder.build()

  fun setKey(value: String) { builder.setKey(value) }

  fun setColor(value: Int) { builder.setColor(value) }

  fun setText(value: String) { builder.setText(value) }
  fun setStyle(value: Style) { builder.setStyle(value) }
}
