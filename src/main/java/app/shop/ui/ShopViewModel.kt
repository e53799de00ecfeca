/*
 * Loads every product from ProductRepository in viewModelScope and publishes the list through
 * products for observers.
 */
package app.shop.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.belmeren.data.local.entity.ProductEntity
import app.belmeren.data.repository.ProductRepository
import kotlinx.coroutines.launch

class ShopViewModel(application: Application) : AndroidViewModel(application) {

    val repository = ProductRepository(application)

    val products = MutableLiveData<List<ProductEntity>>()

    fun loadProducts() {
        viewModelScope.launch {
            // viewModelScope dispatches on the main thread, where LiveData's value setter must be
            // called.
            products.value = repository.getAllProducts()
        }
    }
}
