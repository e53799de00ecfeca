package recycler

import android.view.View

// Edges along a list's layout axis: the parent's usable start and end, and each child's decorated edges.
interface BoundsCallback {
    fun getSize(): Int
    fun getAvailableSize(): Int
    fun getChildAt(index: Int): View?
    fun getDecoratedTop(view: View): Int
    fun getDecoratedBottom(view: View): Int
}
