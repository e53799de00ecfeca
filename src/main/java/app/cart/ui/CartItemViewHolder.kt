/*
 * Holds the views of one cart row, looked up once by id when the holder is created so each bind
 * can reuse them: the title, price and quantity labels and the plus, minus and delete buttons.
 */
package app.cart.ui

import android.view.View
import android.widget.Button
import android.widget.TextView
import app.belmeren.R
import androidx.recyclerview.widget.RecyclerView

class CartItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val titleView: TextView = itemView.findViewById(R.id.cartItemTitle)
    val priceView: TextView = itemView.findViewById(R.id.cartItemPrice)
    val quantityView: TextView = itemView.findViewById(R.id.cartItemQuantity)
    val plusButton: Button = itemView.findViewById(R.id.btnPlus)
    val minusButton: Button = itemView.findViewById(R.id.btnMinus)
    val deleteButton: Button = itemView.findViewById(R.id.btnDelete)
}
