package app.units

import theme.TextUnitPacking

/**
 * A text size packed into a [Long]: the unit type sits in bits 32..39 and the float value in the
 * low 32 bits.
 */
@JvmInline
value class TextUnit internal constructor(@PublishedApi internal val packedValue: Long) {

    /**
     * The unit of the value, looked up from bits 32..39 of [packedValue].
     */
    val type: TextUnitType
        get() = TextUnitTypes[((packedValue and 0xff00000000L) ushr 32).toInt()]

    /**
     * The raw float value, kept in the low 32 bits of [packedValue].
     */
    val value: Float
        get() = Float.fromBits((packedValue and 0xffffffffL).toInt())

    /**
     * Each branch key equals its position in TextUnitTypes shifted left 32 bits, so 4294967296 is
     * index 1 (sp) and 8589934592 is index 2 (em).
     */
    override fun toString(): String = when (type) {
        TextUnitType(0L) -> "Unspecified"
        TextUnitType(4294967296L) -> "$value.sp"
        TextUnitType(8589934592L) -> "$value.em"
        else -> "Invalid"
    }

    /**
     * Unspecified packs unit type 0 with a NaN value, so its value reads back as NaN and toString
     * gives "Unspecified".
     */
    companion object {
        // Indexed by the unit bits of a packed value
        val TextUnitTypes = arrayOf(TextUnitType(0L), TextUnitType(4294967296L), TextUnitType(8589934592L))

        /**
         * Value when a [TextUnit] is not set to a specific value.
         */
        val Unspecified = TextUnit(TextUnitPacking.pack(0L, Float.NaN))
    }
}
