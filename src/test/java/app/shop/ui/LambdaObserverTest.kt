/*
 * Checks that LambdaObserver takes equality and hash code from the handler it wraps, so any
 * wrapper of one handler can remove an observer that another wrapper registered.
 */
package app.shop.ui

import androidx.lifecycle.MutableLiveData
import callbacks.CartItemsCallback
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LambdaObserverTest {
    @Test
    fun wrappersOfOneHandlerAreEqualSoEitherRemovesTheObserver() {
        val handler = CartItemsCallback(14, Any())
        assertEquals(LambdaObserver(handler), LambdaObserver(handler))
        assertEquals(handler.hashCode(), LambdaObserver(handler).hashCode())
        // A second handler built from the same arguments is a different object, so its wrapper is
        // not equal.
        assertNotEquals(LambdaObserver(handler), LambdaObserver(CartItemsCallback(14, Any())))
        assertNotEquals(LambdaObserver(handler), handler)

        val data = MutableLiveData<Any?>()
        data.observeForever(LambdaObserver(handler))
        // LiveData finds the observer to remove by equality, so this new wrapper removes the one
        // added above.
        data.removeObserver(LambdaObserver(handler))
        assertFalse(data.hasObservers())
    }
}
