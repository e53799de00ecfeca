/*
 * Adapts a ShopEventHandler or ObserverCallback into a LiveData Observer; the constructor chosen
 * sets mode, and onChanged casts handler back to that type to forward each value.
 */
package app.shop.ui

import androidx.lifecycle.Observer
import callbacks.ObserverCallback
import kotlin.jvm.internal.FunctionAdapter

class LambdaObserver : Observer<Any?>, FunctionAdapter {
    // 0: ShopEventHandler, 1: ObserverCallback
    val mode: Int
    val handler: Function<*>

    constructor(handler: ObserverCallback) {
        mode = 1
        this.handler = handler
    }

    constructor(handler: ShopEventHandler) {
        mode = 0
        this.handler = handler
    }

    override fun onChanged(value: Any?) {
        when (mode) {
            0 -> (handler as ShopEventHandler).invoke(value)
            else -> (handler as ObserverCallback).invoke(value)
        }
    }

    /**
     * Equal to any Observer that is also a FunctionAdapter with an equal delegate, consistent with
     * hashCode using handler alone.
     */
    override fun equals(other: Any?): Boolean =
        other is Observer<*> && other is FunctionAdapter && handler == other.getFunctionDelegate()

    override fun getFunctionDelegate(): Function<*> = handler

    override fun hashCode(): Int = handler.hashCode()
}
