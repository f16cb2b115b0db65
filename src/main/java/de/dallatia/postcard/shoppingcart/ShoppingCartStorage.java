/*
 * Static helpers over the shopping_cart SQLite table, whose columns come from DbHelper.columns and
 * which is reached through Database.getDB(). Reads turn rows into Postcard objects with
 * DbHelper.getNextPostcardFromCursor, and writes build their values with DbHelper.getValues. The
 * query methods catch exceptions and return false, null or the list read so far instead of
 * throwing. moveToArchive copies every cart row into the archive table and then empties the cart
 * by dropping and recreating its table.
 */
package de.dallatia.postcard.shoppingcart;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import de.dallatia.postcard.archiv.ArchiveStorage;
import de.dallatia.postcard.new_card.Postcard;
import de.dallatia.postcard.storage.Database;
import de.dallatia.postcard.storage.DbHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Interaktionen mit dem Warenkorb(shopping_cart table)
 */
public class ShoppingCartStorage {

    private static final String TABLE_NAME = "shopping_cart";

    public static void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_NAME + "(" + DbHelper.columns + ");" );
    }

    /**
     * Any version change discards all cart rows, since the table is dropped and recreated with the
     * current columns.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("ShoppingCartStorage", "upgrade shopping cart from version " + oldVersion + " to version " + newVersion);
        clearShoppingCart(db);
    }

    /**
     * True when at least one row has this id. An error yields false, so saveToFile would then
     * insert.
     */
    public static boolean contains(String id) {
        boolean resp = false;
        Cursor cursor = null;

        try {
            String[] columnsToRetrieve = {"cardId"};
            String where = "cardId = ?";
            cursor = Database.getDB().query(TABLE_NAME, columnsToRetrieve, where, new String[]{id}, null, null, null);
            resp = cursor.moveToFirst();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return resp;
    }

    /**
     * If several rows match, the last one read is returned; null when none match or the query
     * fails.
     */
    public static Postcard getPostcard(String cardId) {

        String where = "cardId = ?";
        Cursor cursor = null;
        Postcard card = null;

        try {
            cursor = Database.getDB().query(TABLE_NAME, null, where, new String[]{cardId}, null, null, null);

            while (cursor.moveToNext()) {
                card = DbHelper.getNextPostcardFromCursor(cursor);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return card;
    }

    /**
     * Rows the helper turns into null are skipped.
     */
    public static List<Postcard> getShoppingCart() {

        List<Postcard> postcards = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = Database.getDB().query(TABLE_NAME, null, null, null, null, null, null);

            while (cursor.moveToNext()) {
                Postcard card = DbHelper.getNextPostcardFromCursor(cursor);

                if (card != null) {
                    postcards.add(card);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return postcards;
    }

    /**
     * Archive rows with the same ids are deleted first so that copied cards replace them. "select
     * *" relies on the archive table having the same columns in the same order. The model's map is
     * untouched; ShoppingCartModel.reset clears that.
     */
    public static void moveToArchive(ShoppingCartModel shoppingCart) {
        for (String key : (shoppingCart.getPostcards().keySet())) {
            ArchiveStorage.deletePostcard(key);
        }

        Database.getDB().execSQL("INSERT into archive select * from " + TABLE_NAME);

        clearShoppingCart(Database.getDB());
    }

    public static void insert(Postcard card) {
        ContentValues values = DbHelper.getValues(card);
        // The insert's result is ignored.
        Database.getDB().insert(TABLE_NAME, null, values);
    }

    public static void update(Postcard card) {
        ContentValues values = DbHelper.getValues(card);
        Database.getDB().update(TABLE_NAME, values, "cardId=?", new String[]{card.getCardId()});
    }

    public static void deletePostcard(String cardId) {
        Cursor cursor = null;
        try {
            // rawQuery only runs the statement when the cursor is stepped, which is why
            // moveToFirst follows. Errors are ignored.
            cursor = Database.getDB().rawQuery("DELETE FROM " + TABLE_NAME + " WHERE cardId=?", new String[]{cardId});
            cursor.moveToFirst();
        } catch (Exception ignored) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * A null database does nothing, and SQLite errors are ignored, so a failed drop or create
     * leaves the table as it was.
     */
    private static void clearShoppingCart(SQLiteDatabase db) {
        try {
            if (db != null) {
                db.execSQL("DROP TABLE IF EXISTS "  + TABLE_NAME +  ";");
            }
            if (db != null) {
                db.execSQL("CREATE TABLE " + TABLE_NAME + "(" + DbHelper.columns + ");" );
            }
        } catch (SQLiteException e) {

        }
    }

}
