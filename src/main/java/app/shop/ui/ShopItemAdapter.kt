/*
 * A RecyclerView adapter showing either shop products or cart items, fixed by which constructor
 * runs and stored in mode. items starts empty and is replaced from outside; creation and binding
 * both branch on mode and cast holder, item and callback to that mode's types, so items must hold
 * only that element type.
 */
package app.shop.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import app.cart.ui.CartItemClickListener
import app.cart.ui.CartItemViewHolder
import app.belmeren.data.local.entity.CartEntity
import app.belmeren.data.local.entity.ProductEntity
import listeners.AddToCartListener
import androidx.recyclerview.widget.RecyclerView

class ShopItemAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // 0: product list, 1: cart list
    val mode: Int
    var items: List<Any>
    /**
     * Either an AddToCartListener or a ShopEventHandler, typed Any, so it is cast according to
     * mode where used.
     */
    val callback: Any

    constructor(listener: AddToCartListener) : super() {
        mode = 1
        items = emptyList()
        callback = listener
    }

    constructor(onAddToCart: ShopEventHandler) : super() {
        mode = 0
        items = emptyList()
        callback = onAddToCart
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Every row in one adapter uses the same layout, so viewType is ignored.
        return when (mode) {
            0 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(2131492940, parent, false)
                ProductViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(2131492939, parent, false)
                CartItemViewHolder(view)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (mode) {
            0 -> {
                holder as ProductViewHolder
                val product = items[position] as ProductEntity
                holder.nameText.text = product.name
                holder.priceText.text = "${product.price} تومان"
                // The listener is reset on each bind because a recycled holder would otherwise
                // keep the previous product's click handler.
                holder.addToCartButton.setOnClickListener {
                    (callback as ShopEventHandler).invoke(product)
                }
            }
            else -> {
                holder as CartItemViewHolder
                val cartItem = items[position] as CartEntity
                holder.titleView.text = cartItem.name
                // Formats to two decimals in the default locale, so a price of 1500.0 shows as
                // 1500.00.
                holder.priceView.text = "%.2f".format(cartItem.price)
                holder.quantityView.text = cartItem.quantity.toString()
                // The last argument selects the action per button, 0 for plus, 1 for minus, 2 for
                // delete, each listener capturing this bound cartItem.
                holder.plusButton.setOnClickListener(CartItemClickListener(this, cartItem, 0))
                holder.minusButton.setOnClickListener(CartItemClickListener(this, cartItem, 1))
                holder.deleteButton.setOnClickListener(CartItemClickListener(this, cartItem, 2))
            }
        }
    }

}
