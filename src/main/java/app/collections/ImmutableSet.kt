/*
 * A Set subtype, covariant in its elements, adding no members.
 */
package app.collections

interface ImmutableSet<out E> : Set<E>
