/*
 * Converts postcards to database rows and back, and holds the column list that both postcard
 * tables are created from. getValues turns a Postcard into ContentValues for writing, and
 * getNextPostcardFromCursor rebuilds a Postcard from the current cursor row. Typefaces and locales
 * are stored as strings and mapped back on reading. Two further helpers convert bitmaps to PNG
 * bytes and back. Images themselves are never part of a row, only their original paths and
 * per-image transform values.
 */
package de.dallatia.postcard.fragments.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;

import de.dallatia.postcard.model.Postcard;

import java.io.ByteArrayOutputStream;
import java.util.Locale;

/**
 * Helper class to return content values for storage and {@link Postcard} objects from storage.
 */
public class DbHelper {

    /**
     * Both the shopping cart and archive tables are created from this string, so they have
     * identical columns in identical order. The shopping cart code relies on that when it copies
     * rows with "INSERT ... select *". Every name here must match the keys used in getValues and
     * the names looked up in getNextPostcardFromCursor. cardId is the primary key, so a second row
     * with the same id is rejected.
     */
    static String columns = "cardId TEXT PRIMARY KEY, " +
            "frameNumber INT, " +
            "text TEXT, " +
            "name TEXT, " +
            "address1 TEXT, " +
            "address2 TEXT, " +
            "zip TEXT, " +
            "country TEXT, " +
            "typeface TEXT, " +
            "frameColor INT," +
            "originalImagePath1 TEXT," +
            "originalImagePath2 TEXT," +
            "originalImagePath3 TEXT," +
            "originalImagePath4 TEXT," +
            "originalImagePath5 TEXT," +
            "originalImagePath6 TEXT," +
            "image1Rotation REAL," +
            "image1Scale REAL," +
            "image1TranslationX REAL," +
            "image1TranslationY REAL," +
            "image2Rotation REAL," +
            "image2Scale REAL," +
            "image2TranslationX REAL," +
            "image2TranslationY REAL," +
            "image3Rotation REAL," +
            "image3Scale REAL," +
            "image3TranslationX REAL," +
            "image3TranslationY REAL," +
            "image4Rotation REAL," +
            "image4Scale REAL," +
            "image4TranslationX REAL," +
            "image4TranslationY REAL," +
            "image5Rotation REAL," +
            "image5Scale REAL," +
            "image5TranslationX REAL," +
            "image5TranslationY REAL," +
            "image6Rotation REAL," +
            "image6Scale REAL," +
            "image6TranslationX REAL," +
            "image6TranslationY REAL";

    /**
     * Creates a new postcard from the contents at the current cursor position, without moving the cursor.
     * Attention, this method does not copy the images to the postcard. It only reads the original image paths.
     *
     * @param postcardCursor A cursor positioned on a row of a postcard table.
     * @return The postcard filled with the contents of the current row.
     */
    static Postcard getNextPostcardFromCursor(Cursor postcardCursor) {

        // Starts from a card produced by Postcard.importCard and overwrites it column by column.
        // getColumnIndex returns -1 for a name that is not in the row, and the cursor getters fail
        // on that index.
        Postcard postcard = Postcard.importCard();
        postcard.setCardId(postcardCursor.getString(postcardCursor.getColumnIndex("cardId")));
        postcard.setFrameNumber(postcardCursor.getInt(postcardCursor.getColumnIndex("frameNumber")));
        postcard.setText(postcardCursor.getString(postcardCursor.getColumnIndex("text")));
        postcard.setAddress_name(postcardCursor.getString(postcardCursor.getColumnIndex("name")));
        postcard.setAddress_address1(postcardCursor.getString(postcardCursor.getColumnIndex("address1")));
        postcard.setAddress_address2(postcardCursor.getString(postcardCursor.getColumnIndex("address2")));
        postcard.setAddress_zip_city(postcardCursor.getString(postcardCursor.getColumnIndex("zip")));
        // The country column holds a Locale.toString value such as "de_DE". The loop compares it
        // against the text of each available locale and sets the matching one. If nothing matches,
        // setAddress_Locale is never called and the card keeps the locale it had from importCard.
        String localeString = postcardCursor.getString(postcardCursor.getColumnIndex("country"));
        Locale[] locales = Locale.getAvailableLocales();
        for(Locale loc : locales) {
            if(loc.toString().equals(localeString)) {
                postcard.setAddress_Locale(loc);
            }
        }
        // Rows written through getValues always hold one of the strings from getTypefaceString, so
        // this lookup gets a non-null name for them.
        postcard.setTypeface(getTypeface(postcardCursor.getString(postcardCursor.getColumnIndex("typeface"))));
        postcard.setFrameColor(postcardCursor.getInt(postcardCursor.getColumnIndex("frameColor")));

        // Only the stored paths are restored. No image data is read here.
        postcard.setOriginalImagePath(1, postcardCursor.getString(postcardCursor.getColumnIndex("originalImagePath1")));
        postcard.setOriginalImagePath(2, postcardCursor.getString(postcardCursor.getColumnIndex("originalImagePath2")));
        postcard.setOriginalImagePath(3, postcardCursor.getString(postcardCursor.getColumnIndex("originalImagePath3")));
        postcard.setOriginalImagePath(4, postcardCursor.getString(postcardCursor.getColumnIndex("originalImagePath4")));
        postcard.setOriginalImagePath(5, postcardCursor.getString(postcardCursor.getColumnIndex("originalImagePath5")));
        postcard.setOriginalImagePath(6, postcardCursor.getString(postcardCursor.getColumnIndex("originalImagePath6")));

        // For each of the six image slots, four floats are passed in a fixed order: rotation,
        // scale, translation X, translation Y. This is the order in which getValues stores them
        // through the separate getters.
        postcard.setImageMatrixValues(1,
                postcardCursor.getFloat(postcardCursor.getColumnIndex("image1Rotation")),
                postcardCursor.getFloat(postcardCursor.getColumnIndex("image1Scale")),
                postcardCursor.getFloat(postcardCursor.getColumnIndex("image1TranslationX")),
                postcardCursor.getFloat(postcardCursor.getColumnIndex("image1TranslationY")));
        postcard.setImageMatrixValues(2,
                postcardCursor.getFloat(postcardCursor.getColumnIndex("image2Rotation")),
                postcardCursor.getFloat(postcardCursor.getColumnIndex("image2Scale")),
                postcardCursor.getFloat(postcardCursor.getColumnIndex("image2TranslationX")),
                postcardCursor.getFloat(postcardCursor.getColumnIndex("image2TranslationY")));
        postcard.setImageMatrixValues(3,
                postcardCursor.getFloat(postcardCursor.getColumnIndex("image3Rotation")),
                postcardCursor.getFloat(postcardCursor.getColumnIndex("image3Scale")),
                postcardCursor.getFloat(postcardCursor.getColumnIndex("image3TranslationX")),
                postcardCursor.getFloat(postcardCursor.getColumnIndex("image3TranslationY")));
        postcard.setImageMatrixValues(4,
                postcardCursor.getFloat(postcardCursor.getColumnIndex("image4Rotation")),
                postcardCursor.getFloat(postcardCursor.getColumnIndex("image4Scale")),
                postcardCursor.getFloat(postcardCursor.getColumnIndex("image4TranslationX")),
                postcardCursor.getFloat(postcardCursor.getColumnIndex("image4TranslationY")));
        postcard.setImageMatrixValues(5,
                postcardCursor.getFloat(postcardCursor.getColumnIndex("image5Rotation")),
                postcardCursor.getFloat(postcardCursor.getColumnIndex("image5Scale")),
                postcardCursor.getFloat(postcardCursor.getColumnIndex("image5TranslationX")),
                postcardCursor.getFloat(postcardCursor.getColumnIndex("image5TranslationY")));
        postcard.setImageMatrixValues(6,
                postcardCursor.getFloat(postcardCursor.getColumnIndex("image6Rotation")),
                postcardCursor.getFloat(postcardCursor.getColumnIndex("image6Scale")),
                postcardCursor.getFloat(postcardCursor.getColumnIndex("image6TranslationX")),
                postcardCursor.getFloat(postcardCursor.getColumnIndex("image6TranslationY")));

        // The cursor stays on the row it was given. Callers advance it themselves, for example
        // with moveToNext in a loop.
        return postcard;
    }

    /**
     * Generates a new set of content values based on the given {@link Postcard}.
     * Attentions, images will not be contained!
     *
     * @param postcard The postcard as base for the values
     * @return The set on content values.
     */
    static ContentValues getValues(Postcard postcard) {
        //prepare into database
        ContentValues values = new ContentValues();
        // Each key must be a column name from the columns string, or the insert or update that
        // uses these values fails for that table.
        values.put("cardId", postcard.getCardId());
        values.put("frameNumber", postcard.getFrameNumber());
        values.put("text", postcard.getText());
        values.put("name", postcard.getAddress_name());
        values.put("address1", postcard.getAddress_address1());
        values.put("address2", postcard.getAddress_address2());
        values.put("zip", postcard.getAddress_zip_city());
        // The stored text is what the reader matches against available locales, so the locale must
        // produce the same toString on reading.
        values.put("country", postcard.getAddress_Locale().toString());
        // Only one of five fixed names is written, for example "serif" for Typeface.SERIF, which
        // getTypeface turns back into the same constant.
        values.put("typeface", getTypefaceString(postcard.getTypeface()));
        values.put("frameColor", postcard.getFrameColor());

        // Only the original paths go into the row. The images themselves are not stored.
        values.put("originalImagePath1", postcard.getOriginalImagePath(1));
        values.put("originalImagePath2", postcard.getOriginalImagePath(2));
        values.put("originalImagePath3", postcard.getOriginalImagePath(3));
        values.put("originalImagePath4", postcard.getOriginalImagePath(4));
        values.put("originalImagePath5", postcard.getOriginalImagePath(5));
        values.put("originalImagePath6", postcard.getOriginalImagePath(6));

        // Slots 1 to 6 each store four values, which the reader passes back to
        // setImageMatrixValues in the same order.
        values.put("image1Rotation", postcard.getImageRotation(1));
        values.put("image1Scale", postcard.getImageScale(1));
        values.put("image1TranslationX", postcard.getImageTranslationX(1));
        values.put("image1TranslationY", postcard.getImageTranslationY(1));
        values.put("image2Rotation", postcard.getImageRotation(2));
        values.put("image2Scale", postcard.getImageScale(2));
        values.put("image2TranslationX", postcard.getImageTranslationX(2));
        values.put("image2TranslationY", postcard.getImageTranslationY(2));
        values.put("image3Rotation", postcard.getImageRotation(3));
        values.put("image3Scale", postcard.getImageScale(3));
        values.put("image3TranslationX", postcard.getImageTranslationX(3));
        values.put("image3TranslationY", postcard.getImageTranslationY(3));
        values.put("image4Rotation", postcard.getImageRotation(4));
        values.put("image4Scale", postcard.getImageScale(4));
        values.put("image4TranslationX", postcard.getImageTranslationX(4));
        values.put("image4TranslationY", postcard.getImageTranslationY(4));
        values.put("image5Rotation", postcard.getImageRotation(5));
        values.put("image5Scale", postcard.getImageScale(5));
        values.put("image5TranslationX", postcard.getImageTranslationX(5));
        values.put("image5TranslationY", postcard.getImageTranslationY(5));
        values.put("image6Rotation", postcard.getImageRotation(6));
        values.put("image6Scale", postcard.getImageScale(6));
        values.put("image6TranslationX", postcard.getImageTranslationX(6));
        values.put("image6TranslationY", postcard.getImageTranslationY(6));

        return values;
    }

    /**
     * A null bitmap gives null. Otherwise the bitmap is encoded as PNG into memory. PNG is
     * lossless, so the quality argument 0 does not reduce image quality.
     */
    static byte[] getBytes(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
        return stream.toByteArray();
    }

    /**
     * Inverse of getBytes. A null array gives null, and BitmapFactory returns null when the bytes
     * cannot be decoded.
     */
    static Bitmap getImage(byte[] image) {
        if (image == null)
            return null;
        else
            return BitmapFactory.decodeByteArray(image, 0, image.length);
    }

    /**
     * Matches by reference against the platform constants, so only those exact objects get a
     * specific name. Any other typeface, including Typeface.DEFAULT or one created from a font
     * file, is stored as "default". For example, a bold font loaded from a file would come back as
     * Typeface.DEFAULT.
     */
    static String getTypefaceString(Typeface typeface) {
        if (typeface == Typeface.DEFAULT_BOLD) {
            return "bold";
        } else if (typeface == Typeface.MONOSPACE) {
            return "monospace";
        } else if (typeface == Typeface.SANS_SERIF) {
            return "sans serif";
        } else if (typeface == Typeface.SERIF) {
            return "serif";
        } else {
            return "default";
        }
    }

    /**
     * Inverse of getTypefaceString. Any unrecognised name falls back to Typeface.DEFAULT. A null
     * argument makes the string switch throw a NullPointerException, so callers must pass a
     * non-null value.
     */
    static Typeface getTypeface(String typeface) {
        Typeface tf;
        switch (typeface) {
            case "bold":
                tf = Typeface.DEFAULT_BOLD;
                break;
            case "monospace":
                tf = Typeface.MONOSPACE;
                break;
            case "sans serif":
                tf = Typeface.SANS_SERIF;
                break;
            case "serif":
                tf = Typeface.SERIF;
                break;
            default:
                tf = Typeface.DEFAULT;
                break;
        }
        return tf;
    }
}
