package theme

/**
 * unitType needs its low 32 bits clear, and the mask stops a negative float from sign-extending
 * into the high bits.
 */
object TextUnitPacking {
    // Unit type in the high bits, the float's raw bits in the low 32 bits.
    fun pack(unitType: Long, v: Float): Long = unitType or (v.toRawBits().toLong() and 0xffffffffL)
}
