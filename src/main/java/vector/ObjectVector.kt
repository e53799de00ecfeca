package vector

// A growable array: content holds the elements in 0 until size.
class ObjectVector<T>(var content: Array<T?>) {
    var size = 0

    fun add(element: T) {
        // maxOf(1, ...) lets an empty array grow, so capacity goes 0, 1, 2, 4, 8.
        if (size == content.size) content = content.copyOf(maxOf(1, size * 2))
        content[size++] = element
    }

    @Suppress("UNCHECKED_CAST")
    fun removeAt(index: Int): T {
        val element = content[index]
        content.copyInto(content, index, index + 1, size)
        // The freed slot is nulled so the vector keeps no reference to the removed element.
        content[--size] = null
        return element as T
    }
}
