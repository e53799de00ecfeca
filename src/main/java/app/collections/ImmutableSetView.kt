/*
 * An ImmutableSet subtype, covariant in elements, declaring no further members.
 */
package app.collections

interface ImmutableSetView<out E> : ImmutableSet<E>
