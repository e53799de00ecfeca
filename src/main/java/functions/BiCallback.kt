package functions

// A callback of two arguments (an apply observer: the changed objects and the snapshot).
typealias BiCallback = (Any?, Any?) -> Unit
