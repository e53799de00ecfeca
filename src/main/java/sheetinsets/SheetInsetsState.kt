package sheetinsets

// The bottom sheet whose view takes the insets, and whether its gesture inset is tracked.
class SheetInsetsState(@JvmField val behavior: Any?, @JvmField val handleGestureInsets: Boolean)
