package callbacks

/**
 * A handler of observed values that LambdaObserver wraps as a lifecycle Observer.
 */
interface ObserverCallback : (Any?) -> Unit
