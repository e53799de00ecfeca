/*
 * Tests the shop list and the product catalogue that ProductRepository puts into the product
 * table. Both tables are emptied before each test. The first test waits for the four catalogue
 * rows and adds the first one to the cart. It then checks the single stored cart row and that the
 * cart button opens CartActivity. The second test checks that a read does not insert the catalogue
 * again once the table holds rows.
 */
package app.belmeren.ui.shop

import android.app.Application
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.belmeren.R
import app.belmeren.data.local.AppDatabase
import app.belmeren.data.local.entity.CartEntity
import app.belmeren.data.local.entity.ProductEntity
import app.belmeren.data.repository.CartRepository
import app.belmeren.data.repository.ProductRepository
import app.belmeren.testing.AuthFixtures.await
import app.belmeren.ui.cart.CartActivity
import app.shop.ui.ProductViewHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ShopActivityTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    // The app's one database lives for the whole test run: start each test with empty tables.
    @Before
    fun emptyTables() = runBlocking(Dispatchers.IO) {
        AppDatabase.getInstance(app).run { productDao().deleteAllProducts(); cartDao().clearCart() }
        Unit
    }

    /**
     * Builds a new repository on each call and blocks until the current cart rows are read.
     */
    private fun cart() = runBlocking { CartRepository(app).getAllCartItems() }

    @Test
    fun showsTheCatalogueAddsToCartAndOpensTheCart() {
        val activity = Robolectric.buildActivity(ShopActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.productRecyclerView)
        // Waits until all four products are in the adapter and the first row has a bound holder.
        await { list.adapter!!.itemCount == 4 && list.findViewHolderForAdapterPosition(0) != null }
        val row = list.findViewHolderForAdapterPosition(0) as ProductViewHolder
        assertEquals("Python Notebook", row.nameText.text.toString())
        row.addToCartButton.performClick()
        await { cart().size == 1 }
        // copy(id = 0) blanks the stored row's id, so the comparison ignores whichever id the row
        // was stored with.
        assertEquals(CartEntity(0, 1, "Python Notebook", 120000.0, 1), cart()[0].copy(id = 0))
        activity.findViewById<View>(R.id.btnCart).performClick()
        assertEquals(CartActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun catalogueIsInsertedOnlyIntoAnEmptyTable() {
        val repo = ProductRepository(app)
        // The first read finds the table empty and fills it with four products.
        assertEquals(4, runBlocking { repo.getAllProducts() }.size)
        val dao = AppDatabase.getInstance(app).productDao()
        runBlocking(Dispatchers.IO) { dao.insertProduct(ProductEntity(1, "Renamed", null, 1.0, null, 0f)) }
        val again = runBlocking { repo.getAllProducts() }
        // There are still four rows: the insert replaced product 1, and the second read did not
        // refill the table.
        assertEquals(4, again.size)
        assertEquals(ProductEntity(1, "Renamed", null, 1.0, null, 0f), again.first { it.id == 1 })
    }
}
