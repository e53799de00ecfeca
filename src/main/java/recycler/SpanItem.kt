package recycler

// An item spanning all columns, kept by adapter position.
class SpanItem(@JvmField var position: Int)
