package app.collections2

/** Read-only List over the first size elements of an [ObjectList]; it follows later changes. */
class ObjectListView(private val list: ObjectList) : AbstractList<Any?>(), RandomAccess {
    override val size: Int
        get() = list.size

    override fun get(index: Int): Any? {
        // Checked against list.size, so only the first size slots of data can be reached.
        if (index < 0 || index >= list.size) throw IndexOutOfBoundsException("Index $index, size ${list.size}")
        return list.data[index]
    }
}
