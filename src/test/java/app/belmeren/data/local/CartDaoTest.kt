/*
 * Exercises the cart DAO on an in-memory Room database: generated ids, replacing a row by its id,
 * delete counts and clearing the cart.
 */
package app.belmeren.data.local

import android.app.Application
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import app.belmeren.data.local.entity.CartEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CartDaoTest {
    @Test
    fun cartWritesReportTheirRows() {
        val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext<Application>(), AppDatabase::class.java)
            .allowMainThreadQueries().build()
        val dao = db.cartDao()
        val a = dao.addToCart(CartEntity(productId = 1, name = null, price = 1.5, quantity = 3)).toInt()
        val b = dao.addToCart(CartEntity(productId = 2, name = "B", price = 2.0, quantity = 1)).toInt()
        // Entities added without an id get distinct generated ones.
        assertNotEquals(a, b)
        assertEquals(listOf(CartEntity(a, 1, null, 1.5, 3), CartEntity(b, 2, "B", 2.0, 1)), dao.getAllCartItems())
        // Adding an entity whose id exists returns that id and replaces the row, as the quantity
        // of 5 shows next.
        assertEquals(b.toLong(), dao.addToCart(CartEntity(b, 2, "B", 2.0, 5)))
        assertEquals(CartEntity(b, 2, "B", 2.0, 5), dao.getAllCartItems()[1])
        assertEquals(1, dao.removeFromCart(CartEntity(a, 1, null, 1.5, 3)))
        // A second delete of the same row affects 0 rows.
        assertEquals(0, dao.removeFromCart(CartEntity(a, 1, null, 1.5, 3)))
        // Only row b is left, so clearing reports 1.
        assertEquals(1, dao.clearCart())
        assertEquals(0, dao.getAllCartItems().size)
        db.close()
    }
}
