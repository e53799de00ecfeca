package common

/**
 * b() takes no arguments and never returns null.
 */
interface Component {
    // The object that stands for this component.
    fun b(): Any
}
