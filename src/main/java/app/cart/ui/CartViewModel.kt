package app.cart.ui

import android.app.Application
import androidx.lifecycle.B_2
import app.belmeren.data.local.entity.CartEntity
import app.belmeren.data.repository.CartRepository

class CartViewModel(application: Application) : androidx.lifecycle.a_2(application) {

    val repository: CartRepository = CartRepository(application)

    /**
     * Observers read through cartItems, which is the same object as mutableCartItems, typed so
     * writes stay with the view model's users of the mutable name.
     */
    val mutableCartItems = B_2<List<CartEntity>?>(0)

    val cartItems: B_2<List<CartEntity>?> = mutableCartItems
}
