/*
 * Handles the plus, minus and delete buttons of one cart row, chosen by kind: 0 raises the
 * quantity by one, 1 lowers it but never below one, and any other value deletes the row. Each
 * branch reaches the cart view model through the adapter's callback and its activity. Then, in the
 * view model's scope, it re-reads all cart rows, finds the row by id, writes the change and
 * republishes the full list. If the row is gone by then, nothing changes.
 */
package app.cart.ui

import android.view.View
import androidx.lifecycle.viewModelScope
import app.belmeren.data.local.entity.CartEntity
import app.belmeren.ui.cart.CartActivity
import kotlinx.coroutines.launch
import listeners.AddToCartListener
import app.shop.ui.ShopItemAdapter

class CartItemClickListener(
    private val adapter: ShopItemAdapter,
    private val item: CartEntity,
    private val kind: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                val lis = adapter.callback as AddToCartListener
                val act = lis.activity as CartActivity; val vm = act.getViewModel()
                val entityId = item.id
                // The new quantity comes from the item captured when this listener was made, not
                // from the stored row read later.
                val newQuantity = item.quantity + 1
                vm.viewModelScope.launch {
                    val all = vm.repository.getAllCartItems()
                    val target = all.firstOrNull { it.id == entityId } ?: return@launch

                    // The row is replaced by a new one with id 0 and the new quantity
                    vm.repository.removeFromCart(target)
                    vm.repository.addToCart(CartEntity(0, target.productId, target.name, target.price, newQuantity))

                    vm.mutableCartItems.value = vm.repository.getAllCartItems()
                }
            }
            1 -> {
                val lis = adapter.callback as AddToCartListener
                val newQty = item.quantity - 1
                // For example, a quantity of 1 gives newQty 0, which is raised back to 1, so the
                // minus button never deletes a row.
                val dec = if (newQty < 1) 1 else newQty

                val act = lis.activity as CartActivity; val vm = act.getViewModel()
                val entityId = item.id
                vm.viewModelScope.launch {
                    val all = vm.repository.getAllCartItems()
                    val target = all.firstOrNull { it.id == entityId } ?: return@launch

                    // The row is replaced by a new one with id 0 and the new quantity
                    vm.repository.removeFromCart(target)
                    vm.repository.addToCart(CartEntity(0, target.productId, target.name, target.price, dec))

                    vm.mutableCartItems.value = vm.repository.getAllCartItems()
                }
            }
            else -> {
                val lis = adapter.callback as AddToCartListener
                val act = lis.activity as CartActivity; val vm = act.getViewModel()
                val entityId = item.id
                vm.viewModelScope.launch {
                    val all = vm.repository.getAllCartItems()
                    val target = all.firstOrNull { it.id == entityId } ?: return@launch

                    vm.repository.removeFromCart(target)

                    vm.mutableCartItems.value = vm.repository.getAllCartItems()
                }
            }
        }
    }
}
