/*
 * Returns all products, on the IO dispatcher. When the table is empty, it first seeds it from the
 * bundled JSON array and then queries again, so callers get the rows as stored.
 */
package app.belmeren.data.repository

import android.app.Application
import app.belmeren.data.local.AppDatabase
import app.belmeren.data.local.entity.ProductEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray

/**
 * Products of the app's database, filled once from the catalogue shipped in assets/products.json.
 */
class ProductRepository(private val application: Application) {
    private val productDao = AppDatabase.getInstance(application).productDao()

    suspend fun getAllProducts(): List<ProductEntity> = withContext(Dispatchers.IO) {
        productDao.getAllProducts().ifEmpty {
            val json = JSONArray(application.assets.open("products.json").bufferedReader().use { it.readText() })
            // A missing id, name or price throws JSONException. A missing description gives "", a
            // missing imageUrl null, and a missing rating 0. For example,
            // {"id":1,"name":"A","price":2.5} becomes ProductEntity(1, "A", "", 2.5, null, 0.0f).
            productDao.insertProducts((0 until json.length()).map { i ->
                val o = json.getJSONObject(i)
                ProductEntity(o.getInt("id"), o.getString("name"), o.optString("description"),
                    o.getDouble("price"), o.optString("imageUrl", null), o.optDouble("rating", 0.0).toFloat())
            })
            productDao.getAllProducts()
        }
    }
}
