/*
 * Checks that a TextUnit packed by TextUnitPacking gives back its type and exact float value, that
 * the two types tested print as sp and em, and that Unspecified has type 0 and a NaN value.
 */
package app.units

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import theme.TextUnitPacking

class TextUnitTest {
    @Test
    fun packsTypeAndValue() {
        val sp = TextUnit(TextUnitPacking.pack(4294967296L, 12.5f))
        assertEquals(TextUnitType(4294967296L), sp.type)
        assertEquals(12.5f, sp.value, 0f)
        assertEquals("12.5.sp", sp.toString())
        assertEquals("-3.0.em", TextUnit(TextUnitPacking.pack(8589934592L, -3f)).toString())
        assertEquals(TextUnitType(0L), TextUnit.Unspecified.type)
        assertTrue(TextUnit.Unspecified.value.isNaN())
        assertEquals("Unspecified", TextUnit.Unspecified.toString())
    }
}
