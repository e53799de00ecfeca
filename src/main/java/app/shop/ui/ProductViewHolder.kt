/*
 * Caches the name, price and add-to-cart views of one product row, found once at construction so
 * binding avoids repeated lookups.
 */
package app.shop.ui

import android.view.View
import android.widget.Button
import android.widget.TextView
import app.belmeren.R
import androidx.recyclerview.widget.RecyclerView

class ProductViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val nameText: TextView = itemView.findViewById(R.id.textName)
    val priceText: TextView = itemView.findViewById(R.id.textPrice)
    val addToCartButton: Button = itemView.findViewById(R.id.btn_add_to_cart)
}
