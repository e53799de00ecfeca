package app.belmeren.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One cart row; id 0 lets the database assign the next id on insert.
 */
@Entity(tableName = "cart")
data class CartEntity(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val productId: Int,
    val name: String?,
    val price: Double,
    val quantity: Int
)
