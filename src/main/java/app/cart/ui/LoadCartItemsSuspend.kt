/*
 * Replaces the view model's cart list with all stored cart rows.
 */
package app.cart.ui

suspend fun LoadCartItemsSuspend(viewModel: CartViewModel) {
    viewModel.mutableCartItems.value = viewModel.repository.getAllCartItems()
}
