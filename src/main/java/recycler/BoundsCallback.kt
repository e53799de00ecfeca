package recycler

import android.view.View

// Edges along a list's layout axis: the parent's usable start and end, and each child's decorated edges.
interface BoundsCallback {
    fun parentStart(): Int
    fun parentEnd(): Int
    /**
     * Null is a legal answer for an index with no child.
     */
    fun getChildAt(index: Int): View?
    fun childStart(view: View): Int
    fun childEnd(view: View): Int
}
