package layout

import modifier.ModifierNode
import vector.ObjectVector

// A node that wraps an element of the older modifier API.
class CompatModifierNode(var element: Any?) : ModifierNode()

// A node that hands its work to other nodes: the first of them, linked on through child.
open class DelegatingModifierNode : ModifierNode() {
    var delegate: ModifierNode? = null
}

object NodeTraversal {
    // The next node of a walk that stacked nodes in stack, or null when none is left.
    fun pop(stack: ObjectVector<ModifierNode>?): ModifierNode? =
        if (stack == null || stack.size == 0) null else stack.removeAt(stack.size - 1)

    // Only a node that carries kind has coordinates for it.
    fun requireCoordinates(node: ModifierNode, kind: Int) {
        // kinds is a bit set: kinds 0b0110 passes for kind 2 or 4 and throws IllegalStateException
        // for kind 1.
        check(node.kinds and kind != 0) { "No coordinates for kind $kind" }
    }
}
