/*
 * Returns one of the activity's view model parts by kind: 0 the factory, 1 the store, otherwise
 * the creation extras.
 */
package app.cart.ui

import app.belmeren.ui.cart.CartActivity

class CartStoreProviderLambda(
    private val activity: CartActivity,
    private val kind: Int
) : Function0<Any> {

    override fun invoke(): Any = when (kind) {
        0 -> activity.defaultViewModelProviderFactory
        1 -> activity.viewModelStore
        else -> activity.defaultViewModelCreationExtras
    }
}
