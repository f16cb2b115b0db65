package de.dallatia.postcard.fragments.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import de.dallatia.postcard.model.Postcard;
import de.dallatia.postcard.model.ShoppingCartModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Storage operations for shopping cart use
 */
public class ShoppingCartStorage {

    /**
     * The COUNT query in getShoppingCartCount names this table literally and must change with it.
     */
    private final static String TABLE_NAME = "shopping_cart";

    static void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_NAME + "(" + DbHelper.columns + ");");
    }

    static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("ShoppingCartStorage", "upgrade shopping cart from version "
                + oldVersion + " to version " + newVersion);
        //clear shopping cart and recreate table
        clearShoppingCart(db);
    }

    /**
     * Checks if a card with the given cardId is saved in the shopping cart storage table.
     *
     * @param cardId the cardId of interest.
     * @return true if the storage table contains a card with the given cardId, false otherwise.
     */
    public static boolean contains(String cardId) {
        String[] projection = {"cardId"};
        String where = "cardId = ?";
        String[] whereArgs = {cardId};
        Cursor c = null;
        boolean found = false;
        try {
            c = Database.getDB().query(ShoppingCartStorage.TABLE_NAME, projection, where, whereArgs, null, null, null);
            // True if at least one row matches; any error gives false.
            found = c.moveToFirst();
        }//fail silently
        catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return found;
    }

    /**
     * Retrieves the number of items in the user's shopping cart.
     *
     * @return The number of postcards in the shopping cart.
     */
    public static int getShoppingCartCount() {
        Cursor c = null;
        int result = 0;

        try {
            // COUNT(*) always returns exactly one row; the result stays 0 only on error.
            c = Database.getDB().rawQuery("SELECT COUNT(*) FROM shopping_cart", null);
            if (c.moveToFirst()) {
                result = c.getInt(0);
            }
        }//fail silently
        catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return result;
    }

    /**
     * This method reads a {@link de.dallatia.postcard.model.Postcard} from the shopping cart database.
     *
     * @param cardId The id of the postcard
     * @return The postcard with the given id. If no such card exists, "null" is returned.
     */
    public static Postcard getPostcard(String cardId) {
        String where = "cardId = ?";
        String[] whereArgs = {cardId};
        Cursor c = null;
        Postcard postcard = null;

        try {
            c = Database.getDB().query(TABLE_NAME, null, where, whereArgs, null, null, null);
            // The loop keeps the last matching row; since cardId is the primary key, at most one
            // row exists.
            while (c.moveToNext()) {
                postcard = DbHelper.getNextPostcardFromCursor(c);
            }
        }//fail silently
        catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return postcard;
    }

    /**
     * Retrieves all postcards from the shopping cart table of the database.
     *
     * @return the postcards stored in the shopping cart
     */
    public static List<Postcard> getShoppingCart() {
        List<Postcard> shoppingCart = new ArrayList<>();
        Cursor c = null;

        try {
            c = Database.getDB().query(ShoppingCartStorage.TABLE_NAME, null, null, null, null, null, null);
            while (c.moveToNext()) {
                Postcard postcard = DbHelper.getNextPostcardFromCursor(c);
                shoppingCart.add(postcard);
            }
        }//fail silently
        catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return shoppingCart;
    }

    /**
     * moves the given data from the shopping cart table to the archive table.
     *
     * @param currentShoppingCart the shoppng cart reference to access the postcards.
     */
    public static void moveToArchive(ShoppingCartModel currentShoppingCart) {
        //delete all cards with same id from the archive table ...
        for (Postcard card : currentShoppingCart.getPostcards()) {
            ArchiveStorage.deletePostcard(card.getCardId());
        }
        //... then transfer all cards in the shopping cart to the archive!
        SQLiteDatabase db = Database.getDB();
        // Copies by column position, so the two tables must share the same column order; a failure
        // here throws and the cart is not cleared.
        db.execSQL("INSERT into " + ArchiveStorage.TABLE_NAME + " select * from " + ShoppingCartStorage.TABLE_NAME);
        // The cart table is dropped and recreated rather than emptied row by row.
        clearShoppingCart(db);
    }

    /**
     * Inserts the given {@link Postcard} into the database table for the shopping cart.
     *
     * @param postcard The postcard to be inserted into the database.
     */
    public static void insert(Postcard postcard) {
        SQLiteDatabase db = Database.getDB();
        ContentValues values = DbHelper.getValues(postcard);
        // insert reports errors through its return value, which is ignored here; a duplicate
        // cardId leaves the existing row unchanged.
        db.insert(TABLE_NAME, null, values);
    }

    /**
     * Updates the given {@link Postcard} in the database. Previously existing values will be overridden.
     *
     * @param postcard The postcard to be updated
     */
    public static void update(Postcard postcard) {
        SQLiteDatabase db = Database.getDB();
        // All columns are rewritten, including cardId, which is set to the same value that is
        // matched.
        ContentValues values = DbHelper.getValues(postcard);
        String whereClause = "cardId=?";
        String whereArgs[] = {postcard.getCardId()};
        db.update(TABLE_NAME, values, whereClause, whereArgs);
    }

    /**
     * Deletes the {@link Postcard} with the given cardId from the database
     *
     * @param cardId The cardId of the postcard to be deleted.
     */
    public static void deletePostcard(String cardId) {
        Cursor c = null;
        String whereArgs[] = {cardId};
        try {
            // The delete only runs once moveToFirst steps the cursor.
            c = Database.getDB().rawQuery("DELETE FROM " + ShoppingCartStorage.TABLE_NAME + " WHERE cardId=?", whereArgs);
            c.moveToFirst();
        }//fail silently
        catch (Exception ignored) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Deletes all table content and recreates the shopping cart table.
     * After this operation, the table will be empty.
     */
    private static void clearShoppingCart(SQLiteDatabase db) {
        try {
            if (db != null) {
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
            }
            if (db != null) {
                db.execSQL("CREATE TABLE " + TABLE_NAME + "(" + DbHelper.columns + ");");
            }
        } catch (SQLiteException e) {
            //do nothing
        }
    }
}
