package recycler

/**
 * flags holds four 3-bit groups, at shifts 0, 4, 8 and 12: child start against parent start, child start against
 * parent end, child end against parent start, child end against parent end. In a group 1 means greater, 2 equal and
 * 4 less; matches() holds when every non-zero group contains the actual relation.
 */
class BoundCheckFlags {
    @JvmField var flags = 0
    @JvmField var parentStart = 0
    @JvmField var parentEnd = 0
    @JvmField var childStart = 0
    @JvmField var childEnd = 0

    /**
     * Example: a child inside its parent needs childStart >= parentStart (group 0 = 1|2 = 3) and
     * childEnd <= parentEnd (group 3 = 2|4 = 6), so flags = 0x6003.
     */
    fun matches(): Boolean {
        val relations = intArrayOf(compare(childStart, parentStart), compare(childStart, parentEnd),
            compare(childEnd, parentStart), compare(childEnd, parentEnd))
        for (i in 0..3) {
            // Bit 3 of each group is never read.
            val group = (flags shr (i * 4)) and 7
            if (group != 0 && (group and relations[i]) == 0) return false
        }
        return true
    }

    private fun compare(x: Int, y: Int) = if (x > y) 1 else if (x == y) 2 else 4
}
