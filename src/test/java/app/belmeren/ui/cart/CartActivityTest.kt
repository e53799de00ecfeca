/*
 * Robolectric tests that press the plus, minus and delete buttons on CartActivity's rows and check
 * the quantities stored through CartRepository. Each test seeds rows with open() before the
 * activity is built. It clicks a row found by row(), waits with idle() for the view model's
 * coroutines, and compares stored() with the expected name-to-quantity map.
 */
package app.belmeren.ui.cart

import android.app.Application
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.belmeren.R
import app.belmeren.data.local.AppDatabase
import app.belmeren.data.local.entity.CartEntity
import app.belmeren.data.repository.CartRepository
import app.belmeren.testing.AuthFixtures.await
import app.cart.ui.CartItemViewHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CartActivityTest {
    private val repo = CartRepository(ApplicationProvider.getApplicationContext<Application>())
    private lateinit var activity: CartActivity

    @Before
    fun emptyCart() = runBlocking(Dispatchers.IO) { AppDatabase.getInstance(ApplicationProvider.getApplicationContext()).cartDao().clearCart(); Unit }

    /**
     * Map equality ignores order, so the asserts don't depend on how rows are sorted; rows sharing
     * a name would collapse into one entry.
     */
    private fun stored() = runBlocking { repo.getAllCartItems() }.associate { it.name to it.quantity }

    // The shown row of this name, once the list shows exactly the stored rows.
    private fun row(name: String): CartItemViewHolder {
        val list = activity.findViewById<RecyclerView>(R.id.cartRecyclerView)
        await {
            // A position whose row is not laid out yet gives null, so the wait goes on until every
            // position has a bound holder.
            val shown = (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it) as CartItemViewHolder? }
            shown.all { it != null } && activity.adapter.items == runBlocking { repo.getAllCartItems() }
        }
        // first throws when no shown row has this title, so a bare row(name) call also asserts
        // that the row is present.
        return (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it) as CartItemViewHolder }
            .first { it.titleView.text == name }
    }

    /**
     * Waits until no child job of the view model's scope is active, so the work a click launched
     * has finished before the asserts read the database.
     */
    private fun idle() = await { activity.viewModel.viewModelScope.coroutineContext[Job]!!.children.none { it.isActive } }

    private fun open(vararg rows: Pair<String, Int>) {
        // Every seeded row has product id 1 and unit price 2.5; only name and quantity differ.
        runBlocking { rows.forEach { repo.addToCart(CartEntity(productId = 1, name = it.first, price = 2.5, quantity = it.second)) } }
        activity = Robolectric.buildActivity(CartActivity::class.java).setup().get()
    }

    @Test
    fun plusMinusAndDeleteChangeTheStoredRows() {
        open("Mug" to 1, "Pen" to 2)
        row("Mug").plusButton.performClick()
        idle()
        assertEquals(mapOf("Pen" to 2, "Mug" to 2), stored())
        // The quantity is now 2 and the price view still shows the unit price 2.5 with two
        // decimals, not the line total 5.00.
        row("Mug").let { assertEquals("2" to "%.2f".format(2.5), it.quantityView.text.toString() to it.priceView.text.toString()) }
        row("Pen").minusButton.performClick()
        idle()
        assertEquals(mapOf("Mug" to 2, "Pen" to 1), stored())
        row("Mug").deleteButton.performClick()
        idle()
        assertEquals(mapOf("Pen" to 1), stored())
        row("Pen")
    }

    @Test
    fun quantityStaysAtOneAndVanishedRowsAreLeftAlone() {
        open("Mug" to 1, "Pen" to 3)
        // Minus at quantity 1 leaves the quantity at 1 and does not delete the row.
        row("Mug").minusButton.performClick()
        idle()
        assertEquals(mapOf("Pen" to 3, "Mug" to 1), stored())
        val stale = row("Pen")
        // The row is removed straight through the repository, so the captured holder now stands
        // for a row that no longer exists.
        runBlocking { repo.removeFromCart(repo.getAllCartItems().first { it.name == "Pen" }) }
        stale.plusButton.performClick()
        idle()
        stale.deleteButton.performClick()
        idle()
        // Neither click on the vanished row brought it back or changed Mug.
        assertEquals(mapOf("Mug" to 1), stored())
    }
}
