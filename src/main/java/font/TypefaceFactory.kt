package font

// Creates typefaces the way the platform allows: kind 7 on API 28 and up, 8 below.
class TypefaceFactory(val kind: Int)
