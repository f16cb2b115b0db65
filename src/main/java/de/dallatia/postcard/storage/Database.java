/*
 * Opens one shared SQLite database for the app. getDB lazily builds the single helper from the
 * application context and caches the handle it returns. Schema creation and upgrades are passed on
 * to ShoppingCartStorage and then ArchiveStorage, in that order.
 */
package de.dallatia.postcard.storage;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.dallatia.postcard.PostcardApp;
import de.dallatia.postcard.archiv.ArchiveStorage;
import de.dallatia.postcard.shoppingcart.ShoppingCartStorage;

public class Database extends SQLiteOpenHelper {

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the old and new version the
     * next time the database is opened.
     */
    private static final int DATABASE_VERSION = 4;
    private static final String DATABASE_NAME = "postcard";
    private static Database instance;
    private static SQLiteDatabase db;

    private Database()
    {
        super(PostcardApp.getInstance().getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static SQLiteDatabase getDB()
    {
        if (instance == null)
        {
            instance = new Database();
        }
        if (db == null)
        {
            db = instance.getReadableDatabase();
        }
        return db;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        ShoppingCartStorage.onCreate(db);
        ArchiveStorage.onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        ShoppingCartStorage.onUpgrade(db, oldVersion, newVersion);
        ArchiveStorage.onUpgrade(db, oldVersion, newVersion);
    }
}
