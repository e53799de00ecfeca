package arraymaps

/**
 * Compared by identity, so no stored value can be taken for it.
 */
object ArrayMarkers {
    // Fills a removed slot of LongKeyedArray until the array is compacted.
    @JvmField val DELETED = Any()
}
