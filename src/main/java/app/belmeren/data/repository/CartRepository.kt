/*
 * Wraps the cart DAO of the shared database in suspend functions, each running its blocking query
 * on the IO dispatcher so callers may use them from the main thread. Results come straight from
 * the DAO: a row list, a new row id and a deleted-row count.
 */
package app.belmeren.data.repository

import android.app.Application
import app.belmeren.data.local.AppDatabase
import app.belmeren.data.local.entity.CartEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Cart rows of the app's database; every call runs on the IO dispatcher.
 */
class CartRepository(application: Application) {
    private val cartDao = AppDatabase.getInstance(application).cartDao()

    suspend fun getAllCartItems(): List<CartEntity> = withContext(Dispatchers.IO) { cartDao.getAllCartItems() }

    suspend fun addToCart(item: CartEntity): Long = withContext(Dispatchers.IO) { cartDao.addToCart(item) }

    suspend fun removeFromCart(item: CartEntity): Int = withContext(Dispatchers.IO) { cartDao.removeFromCart(item) }
}
