package layout

import modifier.ModifierNode
import vector.ObjectVector

// A node of the layout tree: its layout state, modifier chain and children.
class LayoutTreeNode {
    // state 5: measured and laid out.
    class Delegate {
        var state = 0
        var measurePending = false
        var layoutPending = false
    }

    class Chain {
        var head: ModifierNode? = null
    }

    val layoutDelegate = Delegate()
    val nodes = Chain()
    var placed = false
    var needsPositionDispatch = false
    /**
     * Starts from a 16-slot array.
     */
    private val childNodes = ObjectVector(arrayOfNulls<LayoutTreeNode>(16))

    fun isPlaced() = placed

    /**
     * Returns the live vector, not a copy, so changes to it change this node's children.
     */
    fun children(): ObjectVector<LayoutTreeNode> = childNodes
}
