/*
 * Keeps the cart repository and a live list of cart rows; each write runs in the view model's
 * scope and ends by republishing the whole stored list.
 */
package app.cart.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.belmeren.data.local.entity.CartEntity
import app.belmeren.data.repository.CartRepository
import kotlinx.coroutines.launch

class CartViewModel(application: Application) : AndroidViewModel(application) {

    val repository: CartRepository = CartRepository(application)

    val mutableCartItems = MutableLiveData<List<CartEntity>?>()

    @JvmField
    val cartItems: MutableLiveData<List<CartEntity>?> = mutableCartItems

    // Stores the row, then publishes the stored list.
    fun addToCart(item: CartEntity) {
        viewModelScope.launch {
            repository.addToCart(item)
            mutableCartItems.value = repository.getAllCartItems()
        }
    }
}
