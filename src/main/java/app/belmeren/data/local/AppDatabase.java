/*
 * Declares the Room database of products and cart and hands out one shared instance.
 * AppDatabase_Impl supplies the tables and DAO getters.
 */
package app.belmeren.data.local;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import app.belmeren.data.local.dao.CartDao;
import app.belmeren.data.local.dao.ProductDao;
import app.belmeren.data.local.entity.CartEntity;
import app.belmeren.data.local.entity.ProductEntity;

/**
 * The app's file database with the products and cart tables.
 */
@Database(entities = {ProductEntity.class, CartEntity.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    private static AppDatabase instance;

    public abstract ProductDao productDao();

    public abstract CartDao cartDao();

    // synchronized, so concurrent first calls build only one instance. The application context
    // avoids holding on to an activity, and "app_database" is the database file name.
    public static synchronized AppDatabase getInstance(Context context) {
        if (instance == null) {
            instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "app_database").build();
        }
        return instance;
    }
}
