/*
 * A function object used as a click or LiveData handler for ShopActivity, branching on mode per
 * call.
 */
package app.shop.ui

import androidx.lifecycle.coroutineScope
import app.belmeren.data.local.entity.CartEntity
import app.belmeren.data.local.entity.ProductEntity
import app.belmeren.ui.shop.ShopActivity
import kotlinx.coroutines.launch

// mode 0: add a product to the cart, otherwise: show a new item list
class ShopEventHandler(val activity: ShopActivity, val mode: Int) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (mode) {
            0 -> {
                val product = value as ProductEntity
                // Each call builds a cart item with quantity 1 from the product's id, name and
                // price.
                val cartItem = CartEntity(productId = product.id, name = product.name, price = product.price, quantity = 1)
                // The insert runs in a coroutine tied to the activity lifecycle, so it is
                // cancelled if the activity is destroyed first.
                activity.lifecycle.coroutineScope.launch {
                    activity.cartRepo.addToCart(cartItem)
                }
            }
            else -> {
                val list = value as List<Any>
                val adapter = activity.adapter
                // Replacing the list does not redraw by itself; notifyDataSetChanged rebinds every
                // visible row.
                adapter.items = list
                adapter.notifyDataSetChanged()
            }
        }
    }
}
