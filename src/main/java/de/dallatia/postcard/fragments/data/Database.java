/*
 * Opens one shared SQLite handle on first use and creates or upgrades the shopping cart and
 * archive tables. getDB builds the helper and the handle only once and then returns the cached
 * handle, so every storage call shares the same connection.
 */
package de.dallatia.postcard.fragments.data;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.dallatia.postcard.PostcardApp;

/**
 * Helper class to access sql database storage
 */
class Database extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "postcard";
    private static final int DATABASE_VERSION = 4;

    private static Database instance;

    private static SQLiteDatabase db;

    private Database() {
        super(PostcardApp.getInstance().getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    static SQLiteDatabase getDB() {
        if(instance == null) {
            instance = new Database();
        }
        // The handle is kept in a static field, so the helper opens the file at most once.
        // Inserts, updates and deletes in the storage classes also go through this same handle.
        if (db == null) {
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
