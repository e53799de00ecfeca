package callbacks

import app.belmeren.ui.cart.CartActivity

// kind 14: shows the observed cart list in CartActivity's adapter
class CartItemsCallback(val kind: Int, val activity: Any) : ObserverCallback {
    override fun invoke(value: Any?) {
        val adapter = (activity as CartActivity).adapter
        // A null list is shown as empty; every row is then redrawn.
        adapter.items = (value as List<Any>?) ?: emptyList()
        adapter.notifyDataSetChanged()
    }
}
