package app.belmeren.keys

import app.util.DefaultValue
import app.util.EmptyLambda
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Test

class ConstantKeyTest {
    @Test
    fun allKeysAreEqualWithOneFixedHash() {
        assertEquals(ConstantKey(), ConstantKey())
        // equals also needs the other object to be a ConstantKey.
        assertNotEquals(ConstantKey(), Any())
        // The hash of the values (0.4, 0, 0.2, 1) combined by 31, as a data class of four floats has it.
        val expected = ((0.4f.hashCode() * 31 + 0f.hashCode()) * 31 + 0.2f.hashCode()) * 31 + 1f.hashCode()
        assertEquals(expected, ConstantKey().hashCode())
        // Equal keys with one hash collapse to a single set entry.
        assertEquals(setOf(ConstantKey()), hashSetOf(ConstantKey(), ConstantKey()))
        assertSame(DefaultValue, EmptyLambda())
    }
}
