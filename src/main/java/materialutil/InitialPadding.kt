package materialutil

// A view's padding before any insets were applied, relative to the layout direction.
class InitialPadding(@JvmField val start: Int, @JvmField val end: Int, @JvmField val bottom: Int)
