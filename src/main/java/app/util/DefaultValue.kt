package app.util

/** Shared placeholder value that EmptyLambda returns. */
object DefaultValue
