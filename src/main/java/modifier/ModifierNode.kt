package modifier

// A node of a layout node's modifier chain: its kind bits, the kind bits of it and every node after it, the next node.
open class ModifierNode {
    var kinds = 0
    /**
     * Must equal kinds OR'd with child's aggregateKinds; refresh it when the chain changes.
     */
    var aggregateKinds = 0
    var child: ModifierNode? = null
}
