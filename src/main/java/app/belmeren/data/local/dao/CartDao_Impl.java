/*
 * Runs the cart table's SQL: insert-or-replace, delete by id, delete all, and a full read into
 * CartEntity objects. Each write runs in its own transaction on the shared RoomDatabase. Only a
 * successful step marks the transaction successful, so a failure rolls it back when endTransaction
 * runs. Statements are bound from the entity's getters in the query's column order, and each read
 * row becomes one CartEntity through its all-fields constructor.
 */
package app.belmeren.data.local.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.belmeren.data.local.entity.CartEntity;

import java.util.ArrayList;
import java.util.List;

public final class CartDao_Impl implements CartDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<CartEntity> __insertionAdapterOfCartEntity;

  private final EntityDeletionOrUpdateAdapter<CartEntity> __deletionAdapterOfCartEntity;

  private final SharedSQLiteStatement __preparedStmtOfClearCart;

  public CartDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    // OR REPLACE means inserting with an existing non-zero id overwrites that row. Adding
    // CartEntity(id=5, ...) twice leaves one row with the newer values.
    this.__insertionAdapterOfCartEntity = new EntityInsertionAdapter<CartEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif turns id 0 into NULL, so the database assigns the next id.
        return "INSERT OR REPLACE INTO `cart` (`id`,`productId`,`name`,`price`,`quantity`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final CartEntity entity) {
        // Bind positions 1 to 5 follow the column list of the INSERT.
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getProductId());
        if (entity.getName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getName());
        }
        statement.bindDouble(4, entity.getPrice());
        statement.bindLong(5, entity.getQuantity());
      }
    };
    // Only the id is bound, so an entity carrying the right id deletes its row whatever its other
    // fields hold.
    this.__deletionAdapterOfCartEntity = new EntityDeletionOrUpdateAdapter<CartEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `cart` WHERE `id` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final CartEntity entity) {
        statement.bindLong(1, entity.getId());
      }
    };
    // One compiled statement reused across calls. Each acquire in clearCart must be paired with a
    // release.
    this.__preparedStmtOfClearCart = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM cart";
      }
    };
  }

  @Override
  public long addToCart(final CartEntity cartItem) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row id. For an entity with id 0, this is the id the database assigned.
      final long _result = __insertionAdapterOfCartEntity.insertAndReturnId(cartItem);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int removeFromCart(final CartEntity cartItem) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Number of rows deleted: 0 when no row has this id.
      final int _result = __deletionAdapterOfCartEntity.handle(cartItem);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int clearCart() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearCart.acquire();
    __db.beginTransaction();
    try {
      // Number of rows deleted, 0 for an empty cart.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // Released only after the transaction ends, so the shared statement is free for the next
      // call.
      __preparedStmtOfClearCart.release(_stmt);
    }
  }

  @Override
  public List<CartEntity> getAllCartItems() {
    // The query takes no bound arguments.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM cart", 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Throws when a column is missing instead of reading from index -1.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "productId");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
      final int _cursorIndexOfQuantity = CursorUtil.getColumnIndexOrThrow(_cursor, "quantity");
      // Sized to the row count up front.
      final List<CartEntity> _result = new ArrayList<CartEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final String _tmpName = _cursor.isNull(_cursorIndexOfName) ? null : _cursor.getString(_cursorIndexOfName);
        _result.add(new CartEntity(_cursor.getInt(_cursorIndexOfId), _cursor.getInt(_cursorIndexOfProductId),
            _tmpName, _cursor.getDouble(_cursorIndexOfPrice), _cursor.getInt(_cursorIndexOfQuantity)));
      }
      return _result;
    } finally {
      // Closing and releasing in finally frees the cursor and the pooled query even if reading a
      // row throws.
      _cursor.close();
      _statement.release();
    }
  }
}
