/*
 * Keeps the shopping cart in memory as a map from card id to Postcard. The map is filled from the
 * shopping_cart table, and the token from shared preferences, when the model is constructed, and
 * each change is mirrored back to storage. Adding or deleting a card clears the stored token and
 * recomputes the total at a flat 1.89 per card. createOrderFile writes each card's two sides,
 * recipient CSV and device info into numbered folders under an "order" directory, then zips that
 * directory into order.zip beside it.
 */
package de.dallatia.postcard.shoppingcart;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import de.dallatia.postcard.PostcardApp;
import de.dallatia.postcard.R;
import de.dallatia.postcard.new_card.Postcard;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ShoppingCartModel {

    /**
     * Keyed by card id, so adding a card whose id is already present replaces the entry, and
     * saveToFile then updates its row instead of inserting.
     */
    private final Map<String, Postcard> postcards = new HashMap<>();
    /**
     * Set by updateTotalPrice, which the constructor already runs through loadFromFile; reset sets
     * it to an empty string.
     */
    private String totalPriceWithUnit;
    private String token;
    /**
     * Milliseconds when the token was set; 0 means no token.
     */
    private long timeStamp;

    public ShoppingCartModel() {
        loadFromFile();
    }

    /**
     * An expired token is cleared in memory only; the stored preference keeps it until setToken is
     * called again.
     */
    public String getToken() {
        if (!isTokenValid()) {
            token = "";
            timeStamp = 0;
        }
        return token;
    }

    /**
     * An empty or null token stores timestamp 0, which isTokenValid always rejects; apply writes
     * the preferences asynchronously.
     */
    public void setToken(String token) {
        this.token = token;
        if (TextUtils.isEmpty(token)) {
            timeStamp = 0;
        } else {
            timeStamp = System.currentTimeMillis();
        }
        SharedPreferences prefs = PostcardApp.getInstance().getSharedPreferences("postcardPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("token", token);
        edit.putLong("timestamp", timeStamp);
        edit.apply();
    }

    private boolean isTokenValid() {
        //der Token gilt weniger als zwei Tage ab dem Setzen
        if (!TextUtils.isEmpty(token) && timeStamp != 0) {
            Calendar cal = Calendar.getInstance();
            long now = cal.getTimeInMillis();

            long diff = now - timeStamp;
            //difference bereechtn in days
            long days = (diff / (1000 * 60 * 60 * 24));
            return days < 2;
        } else {
            return false;
        }
    }

    private void updateTotalPrice() {
        // Example: two cards give 3.78, formatted as "3.78 €" and turned into "3,78 €" by the
        // replace below. The format has no grouping flag, so the only dot is the decimal point.
        float price = 1.89f * postcards.size();
        totalPriceWithUnit = String.format(Locale.getDefault(), "%.02f €", price);
        totalPriceWithUnit = totalPriceWithUnit.replace(".", ",");
    }

    public void addCard(Postcard card) {
        try {
            postcards.put(card.getCardId(), card);
            // Any change to the cart clears the token, also the stored one, so getToken returns
            // empty until a new one is set.
            setToken("");
            updateTotalPrice();
            // The database write runs on its own thread, so the row may not exist yet when addCard
            // returns.
            new Thread(() -> saveToFile(card)).start();

            // Starts a fresh current card once the finished one is in the cart.
            PostcardApp.setCurrentCard(Postcard.newCard());
        } catch (Exception e) {
            // Any failure shows a toast, but steps that already ran, such as putting the card into
            // the map, are not undone.
            Toast.makeText(PostcardApp.getInstance().getApplicationContext(), PostcardApp.getInstance().getString(R.string.error_adding_postcard), Toast.LENGTH_SHORT).show();
        }
    }

    public boolean containsCardById(String cardId) {
        return postcards.containsKey(cardId);
    }

    public String getTotalPriceWithUnit() {
        return totalPriceWithUnit;
    }

    public void deleteCard(String key) {
        // The row is removed before the map entry. Clearing the token forces a new one for the
        // changed cart.
        ShoppingCartStorage.deletePostcard(key);
        postcards.remove(key);
        setToken("");
        updateTotalPrice();
    }

    public Map<String, Postcard> getPostcards() {
        return postcards;
    }

    /**
     * Only the in-memory state is cleared; database rows, the stored token and timeStamp stay.
     * getToken still returns "" because an empty token is never valid.
     */
    public void reset() {
        postcards.clear();
        totalPriceWithUnit = "";
        token = "";
    }

    /**
     * Returns false if the old order folder cannot be deleted or recreated, a card folder cannot
     * be made, or an image or text file fails with IOException. Otherwise it returns the result of
     * zip.
     */
    public boolean createOrderFile() {
        File basketDir = PostcardApp.SHOPPING_BASKET_DIRECTORY;
        File dir = new File(basketDir, "order");
        boolean success = true;
        if (dir.exists()) {
            success = deleteFolder(dir);
        }
        if (success) {
            success = dir.mkdir();
        } else {
            return success;
        }

        if (success) {
            File orderZip = new File(PostcardApp.SHOPPING_BASKET_DIRECTORY, "order.zip");
            if (orderZip.exists()) {
                success = orderZip.delete();
            }

            // Folders are named 1, 2, … in the map's iteration order, which HashMap does not fix.
            int index = 0;
            for (Map.Entry<String, Postcard> entry : postcards.entrySet()) {
                index++;
                File cardFolder = new File(dir, String.valueOf(index));
                if (!cardFolder.exists()) {
                    success = cardFolder.mkdir();
                }
                if (!success) {
                    return false;
                }

                File pictureFileFront = new File(cardFolder, "front_side.jpg");
                File pictureFileBack = new File(cardFolder, "back_side.jpg");
                File addressCsv = new File(cardFolder, "address.csv");
                File deviceInfo = new File(cardFolder, "info.txt");

                try {
                    Postcard card = entry.getValue();

                    Bitmap backSide = card.getTextSide(true);
                    // A missing back-side bitmap triggers a reload of the card from the database.
                    // Replacing the value for an existing key is not a structural change, so the
                    // iteration continues.
                    if (backSide == null) {
                        Postcard newPostcard = ShoppingCartStorage.getPostcard(card.getCardId());
                        postcards.put(newPostcard.getCardId(), newPostcard);
                        card = newPostcard;
                        backSide = card.getTextSide(true);
                    }

                    Bitmap frontSide = card.getFullSizeImage(false);
                    saveBitmapToFile(frontSide, pictureFileFront);
                    saveBitmapToFile(backSide, pictureFileBack);

                    writeRecipientCsvFile(addressCsv, card);
                    writeInfoFile(deviceInfo);

                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
            }
            success = zip(dir);
        }
        return success;
    }

    private void saveBitmapToFile(Bitmap bitmap, File file) throws IOException {
        FileOutputStream fout = new FileOutputStream(file.getAbsolutePath());
        // JPEG at quality 100.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
        fout.close();
    }

    /**
     * Writes one line: name, two address lines, zip/city and country, each followed by a
     * semicolon. The country uses its display name in the device's default locale, and values are
     * written as they are.
     */
    private void writeRecipientCsvFile(File file, Postcard card) throws IOException {
        String csvFile = file.toString();
        FileWriter writer = new FileWriter(csvFile);
        writer.append(card.getAddress_name());
        writer.append(';');
        writer.append(card.getAddress_address1());
        writer.append(';');
        writer.append(card.getAddress_address2());
        writer.append(';');
        writer.append(card.getAddress_zip_city());
        writer.append(';');
        writer.append(card.getAddress_Locale().getDisplayCountry());
        writer.append(';');
        writer.append('\n');
        writer.close();
    }

    private void writeInfoFile(File file) throws IOException {
        String infoFile = file.toString();
        FileWriter writer = new FileWriter(infoFile);
        // Device model on the first line, SDK level on the second.
        writer.append(String.format("%s\n%s", Build.MODEL, String.valueOf(Build.VERSION.SDK_INT)));
        writer.close();
    }

    /**
     * Depth-first, because File.delete only removes empty directories; the first failure stops the
     * walk and returns false.
     */
    private boolean deleteFolder(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                if (!deleteFolder(child)) {
                    return false;
                }
            }
        }
        return fileOrDirectory.delete();
    }

    /**
     * Called on a background thread from addCard.
     */
    private void saveToFile(Postcard postcard) {
        if (ShoppingCartStorage.contains(postcard.getCardId())) {
            ShoppingCartStorage.update(postcard);
        } else {
            ShoppingCartStorage.insert(postcard);
        }
    }

    /**
     * Cards load before updateTotalPrice so the total matches the restored cart.
     */
    private void loadFromFile() {
        List<Postcard> storedCards = ShoppingCartStorage.getShoppingCart();
        for (Postcard p : storedCards) {
            postcards.put(p.getCardId(), p);
        }
        updateTotalPrice();
        SharedPreferences prefs = PostcardApp.getInstance().getSharedPreferences("postcardPrefs", Context.MODE_PRIVATE);
        token = prefs.getString("token", "");
        timeStamp = prefs.getLong("timestamp", 0);
    }

    private boolean zip(File folder) {
        String zipFile = PostcardApp.SHOPPING_BASKET_DIRECTORY.toString() + "/order.zip";
        try {
            FileOutputStream fos = new FileOutputStream(zipFile);
            ZipOutputStream zos = new ZipOutputStream(fos);

            // Passing the parent path's length makes entry names relative to the basket directory,
            // e.g. basket/order/1/front_side.jpg becomes "/order/1/front_side.jpg". Closing zos
            // also closes fos.
            zipDir(folder.toString(), zos, folder.getParent().length());
            zos.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Regular files become entries. Directories get no entry of their own and are recursed into
     * with the same length, so every name is cut from the same root.
     */
    private void zipDir(String dirName, ZipOutputStream zos, int length) throws Exception {
        File dirInput = new File(dirName);
        String[] fileArray = dirInput.list();
        int size = 2156;
        // One copy buffer is reused for every file in this directory.
        byte[] buffer = new byte[size];

        for (String s : fileArray) {
            File fileInput = new File(dirInput, s);
            if (!fileInput.isDirectory()) {
                FileInputStream fis = new FileInputStream(fileInput);

                String path = fileInput.getPath().substring(length); //no redundant directory structure

                zos.putNextEntry(new ZipEntry(path));
                int bytesIn;
                while ((bytesIn = fis.read(buffer)) != -1) {
                    zos.write(buffer, 0, bytesIn);
                }
                fis.close();
            } else {
                zipDir(fileInput.getPath(), zos, length);
            }
        }
    }
}
