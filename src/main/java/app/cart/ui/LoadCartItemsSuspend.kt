package app.cart.ui

/**
 * Publishes the whole stored cart list to the view model's observable holder.
 */
suspend fun LoadCartItemsSuspend(viewModel: CartViewModel) {
    val mutableCartItems = viewModel.mutableCartItems
    val items = viewModel.repository.getAllCartItems()
    mutableCartItems.value = items
}
