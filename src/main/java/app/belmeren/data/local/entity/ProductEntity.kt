package app.belmeren.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One catalogue product.
 */
@Entity(tableName = "products")
data class ProductEntity(
    @PrimaryKey val id: Int,
    val name: String?,
    val description: String?,
    val price: Double,
    val imageUrl: String?,
    val rating: Float
)
