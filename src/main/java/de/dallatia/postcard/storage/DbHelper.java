/*
 * Converts a Postcard to and from one database row whose columns are declared in the columns
 * string. getValues flattens the card into ContentValues, including one path and four transform
 * values per image slot. getNextPostcardFromCursor rebuilds a card from the cursor's current row
 * using the same column names, so the names built in both methods must match columns. Typefaces
 * travel as short strings through a paired encoder and decoder, and bitmaps travel as PNG bytes
 * through getBytes and getImage.
 */
package de.dallatia.postcard.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.text.TextUtils;

import de.dallatia.postcard.new_card.Postcard;
import de.dallatia.postcard.new_card.image_side.ImageParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Locale;

public class DbHelper {

    /**
     * Reads only the row the cursor currently points at and never moves the cursor, so the caller
     * must position it first. Each field is looked up by column name, so the column order in the
     * table does not matter.
     */
    public static Postcard getNextPostcardFromCursor(Cursor cursor)
    {
        Postcard postcard = Postcard.importCard();
        postcard.setCardId(cursor.getString(cursor.getColumnIndex("cardId")));
        postcard.setFrameNumber(cursor.getInt(cursor.getColumnIndex("frameNumber")));
        postcard.setText(cursor.getString(cursor.getColumnIndex("text")));
        postcard.setAddress_name(cursor.getString(cursor.getColumnIndex("name")));
        postcard.setAddress_address1(cursor.getString(cursor.getColumnIndex("address1")));
        postcard.setAddress_address2(cursor.getString(cursor.getColumnIndex("address2")));
        postcard.setAddress_zip_city(cursor.getString(cursor.getColumnIndex("zip")));
        String countryString = cursor.getString(cursor.getColumnIndex("country"));
        // The country was stored as Locale.toString(), e.g. "de_DE", and is compared with every
        // available locale; if none matches, setAddress_Locale is not called and the card keeps
        // whatever locale importCard gave it.
        for (Locale l : Locale.getAvailableLocales())
        {
            if (l.toString().equals(countryString)) postcard.setAddress_Locale(l);
        }
        postcard.setTypeface(getTypeface(cursor.getString(cursor.getColumnIndex("typeface"))));
        postcard.setFrameColor(cursor.getInt(cursor.getColumnIndex("frameColor")));

        // Slots come from the card's own image layout, so the number of columns read depends on
        // that layout; slot i uses columns numbered i+1, e.g. i = 0 reads originalImagePath1 and
        // image1Rotation.
        ImageParams[] params = postcard.getImageLayout().getAllImageParams();
        for (int i = 0; i < params.length; i++ )
        {
            String originalPath = cursor.getString(cursor.getColumnIndex("originalImagePath" + (i+1)));
            // A slot whose stored path is empty or whose file no longer exists is skipped and
            // keeps the layout's default params, so deleted photos simply drop out of the card.
            if (TextUtils.isEmpty(originalPath) || (!new File(originalPath).exists())) continue;

            float rotation = cursor.getFloat(cursor.getColumnIndex("image" + (i+1) + "Rotation"));
            float scale = cursor.getFloat(cursor.getColumnIndex("image" + (i+1) + "Scale"));
            float translationX = cursor.getFloat(cursor.getColumnIndex("image" + (i+1) + "TranslationX"));
            float translationY = cursor.getFloat(cursor.getColumnIndex("image" + (i+1) + "TranslationY"));
            postcard.setImageParams(i+1, new ImageParams(originalPath, rotation, scale, translationX, translationY));
        }

        return postcard;
    }

    /**
     * Every card field is written, but an empty image slot adds none of its five keys, rather than
     * adding a null path.
     */
    public static ContentValues getValues(Postcard postcard)
    {

        ContentValues values = new ContentValues();
        values.put("cardId", postcard.getCardId());

        values.put("frameNumber", postcard.getFrameNumber());

        values.put("text", postcard.getText());

        values.put("name", postcard.getAddress_name());
        values.put("address1", postcard.getAddress_address1());
        values.put("address2", postcard.getAddress_address2());
        values.put("zip", postcard.getAddress_zip_city());
        // getAddress_Locale() must not be null here, since toString is called on it.
        values.put("country", postcard.getAddress_Locale().toString());

        values.put("typeface", getTypefaceString(postcard.getTypeface()));

        values.put("frameColor", postcard.getFrameColor());

        ImageParams[] allParams = postcard.getImageLayout().getAllImageParams();
        for (int i = 0; i < allParams.length; i++)
        {
            if (TextUtils.isEmpty(allParams[i].imagePath)) continue;

            values.put("originalImagePath" + (i+1), allParams[i].imagePath);

            values.put("image" + (i+1) + "Rotation", allParams[i].rotation);
            values.put("image" + (i+1) + "Scale", allParams[i].scale);
            values.put("image" + (i+1) + "TranslationX", allParams[i].translationX);
            values.put("image" + (i+1) + "TranslationY", allParams[i].translationY);
        }
        return values;
    }

    /**
     * Serializes the bitmap as PNG, which is lossless, so getImage restores the same pixels; null
     * in gives null out.
     */
    public static byte[] getBytes(Bitmap bitmap)
    {
        if (bitmap == null) return null;
        ByteArrayOutputStream outs = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, outs);
        return outs.toByteArray();
    }

    /**
     * Inverse of getBytes; returns null for null input, and BitmapFactory also returns null when
     * the bytes cannot be decoded.
     */
    public static Bitmap getImage(byte[] image)
    {
        if (image == null) return null;
        return BitmapFactory.decodeByteArray(image, 0, image.length);
    }

    /**
     * Compares by identity with the framework constants; any other typeface, Typeface.DEFAULT
     * included, is stored as "default", so custom typefaces come back as Typeface.DEFAULT. These
     * strings must match the cases in getTypeface.
     */
    private static String getTypefaceString(Typeface tf)
    {
        if (tf == Typeface.DEFAULT_BOLD) return "bold";
        if (tf == Typeface.MONOSPACE) return "monospace";
        if (tf == Typeface.SANS_SERIF) return "sans serif";
        if (tf == Typeface.SERIF) return "serif";
        return "default";
    }

    private static Typeface getTypeface(String typefaceString)
    {
        switch (typefaceString)
        {
            case "bold": return Typeface.DEFAULT_BOLD;
            case "monospace": return Typeface.MONOSPACE;
            case "sans serif": return Typeface.SANS_SERIF;
            case "serif": return Typeface.SERIF;
            default: return Typeface.DEFAULT;
        }
    }

    /**
     * Column list for the postcard table: cardId is the primary key, followed by the text and
     * address fields, six image path columns and four REAL transform columns per image. Every name
     * here must equal the keys used by getValues and getNextPostcardFromCursor.
     */
    public static String columns = "cardId TEXT PRIMARY KEY, " + // cardId
                            "frameNumber INT, " + // frameNumber
                            "text TEXT, " + // text
                            "name TEXT, " + // address
                            "address1 TEXT, " + // address
                            "address2 TEXT, " + // address
                            "zip TEXT, " + // address
                            "country TEXT, " + // address
                            "typeface TEXT, " + // typeface
                            "frameColor INT," + // frame color
                            "originalImagePath1 TEXT," + // original image path 1
                            "originalImagePath2 TEXT," + // original image path 2
                            "originalImagePath3 TEXT," + // original image path 3
                            "originalImagePath4 TEXT," + // original image path 4
                            "originalImagePath5 TEXT," + // original image path 5
                            "originalImagePath6 TEXT," + // original image path 6
                            "image1Rotation REAL," + // image 1 rotation
                            "image1Scale REAL," + // image 1 scale
                            "image1TranslationX REAL," + // image 1 translation x
                            "image1TranslationY REAL," + // image 1 translation y
                            "image2Rotation REAL," + // image 2 rotation
                            "image2Scale REAL," + // image 2 scale
                            "image2TranslationX REAL," + // image 2 translation x
                            "image2TranslationY REAL," + // image 2 translation y
                            "image3Rotation REAL," + // image 3 rotation
                            "image3Scale REAL," + // image 3 scale
                            "image3TranslationX REAL," + // image 3 translation x
                            "image3TranslationY REAL," + // image 3 translation y
                            "image4Rotation REAL," + // image 4 rotation
                            "image4Scale REAL," + // image 4 scale
                            "image4TranslationX REAL," + // image 4 translation x
                            "image4TranslationY REAL," + // image 4 translation y
                            "image5Rotation REAL," + // image 5 rotation
                            "image5Scale REAL," + // image 5 scale
                            "image5TranslationX REAL," + // image 5 translation x
                            "image5TranslationY REAL," + // image 5 translation y
                            "image6Rotation REAL," + // image 6 rotation
                            "image6Scale REAL," + // image 6 scale
                            "image6TranslationX REAL," + // image 6 translation x
                            "image6TranslationY REAL"; // image 6 translation y
}
