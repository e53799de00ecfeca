/*
 * Room's concrete database for the two tables. Its open callback creates the products and cart
 * tables on first use. On every open it keeps the connection and starts the invalidation tracker
 * that watches both tables for changes. Each DAO is created lazily, once per database, and bound
 * to this database for its queries and transactions.
 */
package app.belmeren.data.local;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.belmeren.data.local.dao.CartDao;
import app.belmeren.data.local.dao.CartDao_Impl;
import app.belmeren.data.local.dao.ProductDao;
import app.belmeren.data.local.dao.ProductDao_Impl;

import java.util.HashMap;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {
  private volatile ProductDao _productDao;

  private volatile CartDao _cartDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration config) {
    // Delegate(1) matches version 1 in @Database. Room compares the two hash strings with the one
    // stored in the database file to detect a schema that does not match these tables.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(final SupportSQLiteDatabase db) {
        // Product ids come from the caller, while cart ids come from AUTOINCREMENT. Nullable TEXT
        // columns match the String? fields, and the NOT NULL REAL and INTEGER columns match the
        // primitive fields.
        db.execSQL("CREATE TABLE IF NOT EXISTS `products` (`id` INTEGER NOT NULL, `name` TEXT, `description` TEXT, `price` REAL NOT NULL, `imageUrl` TEXT, `rating` REAL NOT NULL, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `cart` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `productId` INTEGER NOT NULL, `name` TEXT, `price` REAL NOT NULL, `quantity` INTEGER NOT NULL)");
      }

      @Override
      public void dropAllTables(final SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `products`");
        db.execSQL("DROP TABLE IF EXISTS `cart`");
      }

      @Override
      public void onCreate(final SupportSQLiteDatabase db) {
      }

      @Override
      public void onOpen(final SupportSQLiteDatabase db) {
        // The connection is stored before the tracker starts, so the tracker's setup runs on this
        // open database.
        mDatabase = db;
        internalInitInvalidationTracker(db);
      }
    }, "b3c1e0f4a8d2c6e9f1a7b5d3c2e4f6a8", "b3c1e0f4a8d2c6e9f1a7b5d3c2e4f6a8");
    return config.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name).callback(_openCallback).build());
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // The empty maps mean no views and no shadow tables. Change notifications cover products and
    // cart.
    return new InvalidationTracker(this, new HashMap<String, String>(0),
        new HashMap<String, Set<String>>(0), "products", "cart");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread. Both DELETEs share one transaction, so either both
    // tables are emptied or neither is.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `products`");
      _db.execSQL("DELETE FROM `cart`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  public ProductDao productDao() {
    // Double-checked locking: with the volatile field and the second check under the lock,
    // concurrent first calls still create just one DAO.
    if (_productDao == null) {
      synchronized (this) {
        if (_productDao == null) {
          _productDao = new ProductDao_Impl(this);
        }
      }
    }
    return _productDao;
  }

  @Override
  public CartDao cartDao() {
    if (_cartDao == null) {
      synchronized (this) {
        if (_cartDao == null) {
          _cartDao = new CartDao_Impl(this);
        }
      }
    }
    return _cartDao;
  }
}
