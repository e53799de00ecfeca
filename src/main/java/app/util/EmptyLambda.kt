package app.util

// Provider that always returns the shared DefaultValue instance
val EmptyLambda = { DefaultValue }
