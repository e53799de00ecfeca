/*
 * A MutableMap that can also be turned into its ReadOnlyMapView counterpart.
 */
package app.collections

interface MutableMapView<K, V> : MutableMap<K, V> {
    fun asReadOnly(): ReadOnlyMapView<K, V>
}
