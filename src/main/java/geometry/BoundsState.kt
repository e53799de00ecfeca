package geometry

// Bounds bookkeeping with the policy that places them.
class BoundsState {
    var policy: DefaultPolicy? = null
}

class DefaultPolicy private constructor() {
    companion object {
        @JvmField
        val INSTANCE = DefaultPolicy()
    }
}
