package arraymaps

// Holders in slots; a removed slot holds ArrayMarkers.DELETED and sets garbage, and the next read compacts.
class LongKeyedArray<E> {
    @JvmField var values = arrayOfNulls<Any>(0)
    @JvmField var garbage = false

    fun size(): Int {
        // Compacting first keeps removed slots out of the count.
        if (garbage) compact()
        return values.size
    }

    @Suppress("UNCHECKED_CAST")
    fun valueAt(index: Int): E {
        if (garbage) compact()
        return values[index] as E
    }

    private fun compact() {
        // Order is kept: [a, DELETED, b] becomes [a, b], so b moves to index 1.
        values = values.filter { it !== ArrayMarkers.DELETED }.toTypedArray()
        garbage = false
    }
}
