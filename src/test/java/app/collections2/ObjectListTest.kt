/*
 * Tests ObjectList, which keeps nullable items at the front of its backing array data and shows
 * them through a live list view. The first test edits the list and checks the view, and checks
 * that freed slots are nulled. The second test checks the growth rule: the new length is the
 * larger of double the old length and the size needed.
 */
package app.collections2

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class ObjectListTest {
    private fun list(vararg items: Any?) = ObjectList(arrayOfNulls(2)).apply { items.forEach { add(it) } }

    @Test
    fun editsShowThroughTheView() {
        val l = list("a", "d")
        val view = l.view
        l.insert(1, "b")
        assertTrue(l.insertAll(2, listOf("c", null)))
        assertFalse(l.insertAll(0, emptyList()))
        l.insertAll(l.size, list("e", "f"))
        assertEquals(listOf("a", "b", "c", null, "d", "e", "f"), view)
        assertSame(view, l.view)
        assertTrue(l.contains(null) && l.contains("f") && !l.contains("x"))
        assertTrue(l.removeElement(null))
        assertFalse(l.removeElement("x"))
        assertEquals("f", l.removeAt(5))
        // After null is removed the items are a, b, c, d, e, f; removing index 5 returns f and
        // clears its slot.
        assertNull(l.data[5])
        // The end index is exclusive: indices 1 and 2, which hold b and c, go, leaving a, d, e.
        l.removeRange(1, 3)
        assertEquals(listOf("a", "d", "e"), view)
        l.removeRange(2, 2)
        l.removeRange(1, 3)
        assertEquals(listOf("a"), view)
        assertTrue(l.data.drop(1).all { it == null })
        l.clear()
        assertTrue(view.isEmpty() && !l.isNotEmpty && l.data.all { it == null })
    }

    @Test
    fun growsToTheRequestOrDoubleTheLength() {
        val four = ObjectList(arrayOfNulls(4)).apply { repeat(5) { add(it) } }
        assertEquals(8, four.data.size)
        val empty = ObjectList(arrayOfNulls(0)).apply { add(1) }
        assertEquals(1, empty.data.size)
        empty.insertAll(0, listOf(1, 2, 3, 4))
        // Size 1 plus four items needs 5, which beats double the length, 2.
        assertEquals(5, empty.data.size)
        assertEquals(listOf(1, 2, 3, 4, 1), empty.view)
    }
}
