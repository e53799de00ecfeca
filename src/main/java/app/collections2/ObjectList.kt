/*
 * Keeps a growable, array-backed list of nullable objects. Only the first size slots of data hold
 * elements, and removals null the slots they free. Every mutator calls ensureCapacity before
 * writing, which reallocates data to the larger of the needed size and double the current length.
 * Inserts and removals shift the tail in place with copyInto. view builds an ObjectListView over
 * this list on first use and returns that same instance afterwards.
 */
package app.collections2

import java.util.RandomAccess

class ObjectList(content: Array<Any?>) : RandomAccess {
    var subListView: ObjectListView? = null
    /**
     * Backing storage starts as the given array, but size starts at 0, so its existing contents
     * count as free slots.
     */
    var data: Array<Any?> = content
    var size: Int = 0

    val isNotEmpty: Boolean
        get() = size != 0
    val view: List<Any?>
        get() = subListView ?: ObjectListView(this).also { this.subListView = it }

    fun add(other: Any?) {
        ensureCapacity(size + 1)
        data[size++] = other
    }

    fun insert(i: Int, other: Any?) {
        ensureCapacity(size + 1)
        // Shifts elements i until size right by one slot; copyInto handles the overlapping ranges.
        data.copyInto(data, i + 1, i, size)
        data[i] = other
        size++
    }

    fun insertAll(i: Int, elements: Collection<Any?>): Boolean {
        if (elements.isEmpty()) {
            return false
        }
        ensureCapacity(size + elements.size)
        if (i != size) {
            // Opens a gap for the new elements, e.g. size 5, i 2, three elements: slots 2..4 move
            // to 5..7 and slots 2..4 take the new elements.
            data.copyInto(data, i + elements.size, i, size)
        }
        var index = 0
        for (element in elements) {
            data[index + i] = element
            index++
        }

        size += elements.size
        return true
    }

    fun insertAll(i: Int, elements: ObjectList) {
        if (elements.size == 0) {
            return
        }
        ensureCapacity(size + elements.size)
        if (i != size) {
            data.copyInto(data, i + elements.size, i, size)
        }
        elements.data.copyInto(data, i, 0, elements.size)

        size += elements.size
    }

    fun contains(element: Any?): Boolean {
        for (i in 0 until size) {
            if (data[i] == element) {
                return true
            }
        }
        return false
    }

    fun ensureCapacity(needed: Int) {
        if (data.size < needed) {
            // Capacity 4 and needed 5 gives 8; capacity 0 and needed 1 gives 1, because doubling 0
            // stays 0.
            data = data.copyOf(maxOf(needed, data.size * 2))
        }
    }

    fun clear() {
        for (i in size - 1 downTo 0) {
            data[i] = null
        }
        size = 0
    }

    fun removeElement(other: Any?): Boolean {
        var reference = -1
        for (i in 0 until size) {
            if (other == data[i]) {
                reference = i
                break
            }
        }
        if (reference >= 0) {
            removeAt(reference)
            return true
        }
        return false
    }

    fun removeAt(i: Int): Any? {
        val element = data[i]
        if (i != size - 1) {
            data.copyInto(data, i, i + 1, size)
        }
        size--
        data[size] = null
        return element
    }

    fun removeRange(start: Int, end: Int) {
        if (end <= start) {
            return
        }
        if (end < size) {
            data.copyInto(data, start, end, size)
        }
        val newSize = size - (end - start)
        // Size 6 and range 1..3 give newSize 4; slots 4 and 5 are nulled after the tail moves
        // left.
        for (i in newSize..size - 1) {
            data[i] = null
        }
        size = newSize
    }
}
