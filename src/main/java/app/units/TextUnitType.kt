package app.units

/** Unit of a [TextUnit], already shifted into the bits it takes in a packed value. */
@JvmInline
value class TextUnitType(val type: Long)
