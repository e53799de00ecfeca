/*
 * Declares cart storage operations: list every item, add one, remove one, and empty the cart.
 */
package app.belmeren.data.local.dao;

import app.belmeren.data.local.entity.CartEntity;

import java.util.List;

public interface CartDao {

    List<CartEntity> getAllCartItems();

    long addToCart(CartEntity cartItem);

    int removeFromCart(CartEntity cartItem);

    int clearCart();
}
