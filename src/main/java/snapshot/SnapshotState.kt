package snapshot

/**
 * mutableListOf is not thread-safe, so every access to applyObservers holds lock.
 */
object SnapshotState {
    // Guards applyObservers.
    val lock = Any()

    // Callbacks told when a snapshot is applied.
    val applyObservers = mutableListOf<Any>()
}
