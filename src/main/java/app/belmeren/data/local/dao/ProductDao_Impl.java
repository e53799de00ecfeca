package app.belmeren.data.local.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import app.belmeren.data.local.entity.ProductEntity;

import f0.z_2;

import f3.b_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public final class ProductDao_Impl implements ProductDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ProductEntity> __insertionAdapterOfProductEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllProducts;

  public ProductDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfProductEntity = new EntityInsertionAdapter<ProductEntity>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means an existing id is overwritten rather than rejected, so re-inserting a
        // fetched catalogue is idempotent.
        return "INSERT OR REPLACE INTO `products` (`id`,`name`,`description`,`price`,`imageUrl`,`rating`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(final k1.e_2 statement,
          final ProductEntity entity) {
        // Placeholders are 1-based and must follow the column order in the INSERT above;
        // reordering either side shifts values into the wrong columns.
        statement.k(1, entity.getId());
        // Nullable text columns are bound as SQL NULL explicitly, since a null string cannot be
        // bound as text.
        if (entity.getName() == null) {
          statement.r(2);
        } else {
          statement.j(2, entity.getName());
        }
        if (entity.getDescription() == null) {
          statement.r(3);
        } else {
          statement.j(3, entity.getDescription());
        }
        // Price and rating are primitives and never null, so they are bound directly.
        statement.m(entity.getPrice(), 4);
        if (entity.getImageUrl() == null) {
          statement.r(5);
        } else {
          statement.j(5, entity.getImageUrl());
        }
        statement.m(entity.getRating(), 6);
      }
    };
    // One compiled statement is shared across calls; it must be acquired and released around each
    // use.
    this.__preparedStmtOfDeleteAllProducts = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM products";
        return _query;
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public long insertProduct(final ProductEntity product) {
    // Blocking DAO calls must not run inside a suspending transaction on the same database.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfProductEntity.insertAndReturnId(product);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long[] insertProducts(final List<ProductEntity> products) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list is inserted in one transaction: either every row lands or none do.
      final long[] _result = __insertionAdapterOfProductEntity.insertAndReturnIdsArray(products);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteAllProducts() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction so the finally block can always release it,
    // even when execution throws.
    final k1.e_2 _stmt = __preparedStmtOfDeleteAllProducts.acquire();
    __db.beginTransaction();
    try {
      // Returns the number of deleted rows; zero on an empty table.
      final int _result = _stmt.o();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // Release comes after endTransaction so the shared statement is not reused while the
      // transaction is still open.
      __preparedStmtOfDeleteAllProducts.release(_stmt);
    }
  }

  @Override
  public List<ProductEntity> getAllProducts() {
    final String _sql = "SELECT * FROM products";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.a(_sql);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = z_2.B(__db, _statement);
    try {
      // Column positions are looked up by name once, outside the loop, so the mapping survives a
      // change in column order from SELECT *.
      final int _cursorIndexOfId = b_2.f(_cursor, "id");
      final int _cursorIndexOfName = b_2.f(_cursor, "name");
      final int _cursorIndexOfDescription = b_2.f(_cursor, "description");
      final int _cursorIndexOfPrice = b_2.f(_cursor, "price");
      final int _cursorIndexOfImageUrl = b_2.f(_cursor, "imageUrl");
      final int _cursorIndexOfRating = b_2.f(_cursor, "rating");
      // Presized to the row count; an empty table yields an empty list, never null.
      final List<ProductEntity> _result = new ArrayList<ProductEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ProductEntity _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpName;
        // isNull is checked first because getString on a NULL column would not tell null and empty
        // apart reliably.
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        final double _tmpPrice;
        _tmpPrice = _cursor.getDouble(_cursorIndexOfPrice);
        final String _tmpImageUrl;
        if (_cursor.isNull(_cursorIndexOfImageUrl)) {
          _tmpImageUrl = null;
        } else {
          _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        }
        final float _tmpRating;
        _tmpRating = _cursor.getFloat(_cursorIndexOfRating);
        _item = new ProductEntity(_tmpId,_tmpName,_tmpDescription,_tmpPrice,_tmpImageUrl,_tmpRating);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query happen even if mapping a row throws.
      _cursor.close();
      _statement.b();
    }
  }
}
