package de.dallatia.postcard.archiv;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import de.dallatia.postcard.new_card.Postcard;
import de.dallatia.postcard.storage.Database;
import de.dallatia.postcard.storage.DbHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Storage operations for archive use
 */
public class ArchiveStorage {

    /**
     * Shared with ShoppingCartStorage.moveToArchive, which copies rows into this table by name.
     */
    public final static String TABLE_NAME = "archive";

    public static void onCreate(SQLiteDatabase db) {
        // Uses the same column list as the shopping cart table, so rows can be copied between the
        // two with "select *".
        db.execSQL("CREATE TABLE " + TABLE_NAME + "(" + DbHelper.columns + ");");
    }

    /**
     * Any version change drops the archive and rebuilds it empty; archived cards are not migrated.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("ArchiveStorage", "upgrade " + TABLE_NAME + " from version "
                + oldVersion + " to version " + newVersion);
        //clear archive and recreate table
        clearArchive(db);
    }

    /**
     * This method reads a {@link de.dallatia.postcard.new_card.Postcard} from the archive database.
     *
     * @param cardId The id of the postcard
     * @return The postcard with the given id. If no such card exists, "null" is returned.
     */
    public static Postcard getPostcard(String cardId) {
        String where = "cardId = ?";
        String[] whereArgs = {cardId};
        Cursor c = null;
        Postcard result = null;
        try {
            c = Database.getDB().query(TABLE_NAME, null, where, whereArgs, null, null, null);
            // cardId is the primary key, so at most one row can match and only the first is read.
            if (c.moveToFirst()) {
                result = DbHelper.getNextPostcardFromCursor(c);
            }
        }//fail silently
        catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null)
                c.close();
        }

        return result;
    }

    /**
     * Returns cards in the order the query yields them; on failure returns whatever was read
     * before it, possibly an empty list.
     */
    public static List<Postcard> getArchive() {
        List<Postcard> archive = new ArrayList<>();
        Cursor c = null;
        try {
            c = Database.getDB().query(TABLE_NAME, null, null, null, null, null, null);
            while (c.moveToNext()) {
                Postcard item = DbHelper.getNextPostcardFromCursor(c);
                archive.add(item);
            }
        }//fail silently
        catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return archive;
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
            // rawQuery only compiles the statement; the delete runs when the cursor is stepped by
            // moveToFirst.
            c = Database.getDB().rawQuery("DELETE FROM " + TABLE_NAME + " WHERE cardId=?", whereArgs);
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
     * Deletes all table content and recreates the archive table.
     * After this operation, the table will be empty.
     */
    private static void clearArchive(SQLiteDatabase db) {
        // A failure in either statement is swallowed, which can leave the table dropped and not
        // recreated.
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
