/*
 * A read-only Map that can also be turned into its MutableMapView counterpart.
 */
package app.collections

interface ReadOnlyMapView<K, V> : Map<K, V> {
    fun asMutable(): MutableMapView<K, V>
}
