package de.dallatia.postcard.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import de.dallatia.postcard.PostcardApp;
import de.dallatia.postcard.R;
import de.dallatia.postcard.new_card.Postcard;
import de.dallatia.postcard.shoppingcart.ShoppingCartStorage;
import de.dallatia.postcard.utilities.CrashManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Holds all elements of the current Shoppingcart.
 *
 */
public class ShoppingCartModel {

    private final ArrayList<Postcard> postcards = new ArrayList<>();
    private String token = "";
    private String totalPriceWithUnit;
    private long timeStamp;

    /**
     * Constructor
     */
    public ShoppingCartModel() {
        // Runs storage reads in the constructor, so creating this model touches the database and
        // preferences.
        loadFromFile();
    }

    /**
     * Gets the current payment token
     *
     * @return current payment token
     */
    public String getToken() {
        // An expired token is cleared in memory only; the preferences keep it until setToken is
        // called.
        if (!isTokenValid()) {
            token = "";
            timeStamp = 0;
        }
        return token;
    }

    /**
     * Sets the current payment token, and token time stamp
     *
     * @param token new token. can be an empty string.
     */
    public void setToken(String token) {
        this.token = token;
        if (TextUtils.isEmpty(token)) {
            timeStamp = 0;
        } else {
            timeStamp = System.currentTimeMillis();
        }
        // The token and its timestamp are persisted together, so loadFromFile can restore them
        // after a restart.
        SharedPreferences prefs = PostcardApp.getInstance().getSharedPreferences("postcardPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        // Write preferences value with the right key
        edit.putString("token", token);
        edit.putLong("timestamp", timeStamp);
        edit.apply();
    }

    /**
     * Checks if the token is valid. The token validates for 2 days.
     * @return True: token is valid, otherwise false.
     */
    public boolean isTokenValid() {
        // Whole days only: the token is valid until 48 hours have passed. A clock set back gives
        // negative elapsed days, which still count as valid.
        long elapsedDays = 0;
        boolean valid = false;
        if (!TextUtils.isEmpty(token) && timeStamp != 0) {
            Calendar cal = Calendar.getInstance();
            long millis = cal.getTimeInMillis();
            elapsedDays = (millis - timeStamp) / (1000L * 60 * 60 * 24);
            valid = elapsedDays < 2;
        }
        return valid;
    }

    /**
     * Updates the formatted total price.
     */
    private void updateTotalPrice() {
        // The total is card count times 1.49 at the default locale. Example: 3 cards gives "4.47
        // €", which becomes "4,47 €" below.
        float price = postcards.size() * 1.49f;
        totalPriceWithUnit = String.format("%.02f €", price);
        // Replaces every dot with a comma. If the locale already uses a comma, this has no effect.
        totalPriceWithUnit = totalPriceWithUnit.replace(".", ",");
    }

    /**
     * Adds a card to the shopping basket or replaces a card with the same id.
     * New card will be added to the end of list.
     * Resets the token.
     * Recalculates the total price.
     *
     * @param card Adds card to the shoppingcart
     */
    public void addCard(final Postcard card) {
        // Any exception only shows a toast. The card may then already be in the list with the
        // token cleared.
        try {
            boolean wasReplaced = false;
            for (int i = 0; i < postcards.size(); i++) {
                Postcard loopCard = postcards.get(i);
                if (loopCard.getCardId().equals(card.getCardId())) {
                    postcards.set(i, card);
                    wasReplaced = true;
                    break;
                }
            }
            if (!wasReplaced) {
                postcards.add(card);
            }

            // Reset the payment token, so the cart has to be paid again
            token = "";

            // Update price
            updateTotalPrice();

            // Speichert das Postcard
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Saving runs off the main thread without joining, so a read of storage right
                    // after addCard may not see this card yet.
                    saveToFile(card);
                }
            }).start();

            // Set a new card to be edited
            PostcardApp.setCurrentCard(Postcard.newCard());

        } catch (Exception exception) {
            Toast.makeText(PostcardApp.getInstance().getApplicationContext(), PostcardApp.getInstance().getString(R.string.error_adding_postcard), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Checks if the shoppingbasket contains a card with this cardId.
     *
     * @param cardId cardId
     * @return Shoppingbasket contains card
     */
    public boolean containsCardById(String cardId) {
        for (Postcard postcard : postcards) {
            if (postcard.getCardId().equals(cardId)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Removes a card from shopping basket by index.
     *
     * @param index Index
     */
    public void removeCardByIndex(int index) {
        // An invalid index throws before anything is deleted. Deleting from storage comes before
        // removing from the list.
        Postcard card = postcards.get(index);
        ShoppingCartStorage.deletePostcard(card.getCardId());
        postcards.remove(index);
        token = "";
        updateTotalPrice();
    }

    /**
     * Resets the shopping basket and token and removes all cards.
     */
    public void reset() {
        // Storage and the stored preferences token are not touched here; ShoppingCartListener
        // archives the cards before calling this.
        postcards.clear();
        totalPriceWithUnit = "";
        token = "";
    }

    /**
     * Creates the order info file and the order files in a folder.
     * Each order contains postcard and recipient info.
     *
     * @return true if file has been created, otherwise false
     */
    public boolean createOrderFile() {
        File folder = PostcardApp.SHOPPING_BASKET_DIRECTORY;

        // Delete order directory if it exists. Create a new one
        File orderDirectory = new File(folder, "order");
        boolean success = true;
        if (orderDirectory.exists()) {
            // A leftover order folder from an earlier run would mix old card folders into the zip,
            // so it is removed first.
            success = deleteFolder(orderDirectory);
        }
        if (success) {
            success = orderDirectory.mkdir();
        }

        // if all steps successful, write to a file
        if (success) {
            File zipFile = new File(PostcardApp.SHOPPING_BASKET_DIRECTORY, "order.zip");
            // Delete if existing.
            if (zipFile.exists()) {
                // A failed delete only sets success; the loop below overwrites it and the zip is
                // rewritten anyway.
                success = zipFile.delete();
            }

            // Writes data to directory order
            for (int i = 0; i < postcards.size(); i++) {
                Postcard card = postcards.get(i);

                // Create Folder for Orders
                File orderFolder = new File(orderDirectory, String.valueOf(i + 1));
                if (!orderFolder.exists()) {
                    success = orderFolder.mkdir();
                }
                if (!success) {
                    return false;
                }

                // Orderdata files
                File orderFrontSide = new File(orderFolder, "front_side.jpg");
                File orderBackSide = new File(orderFolder, "back_side.jpg");
                File orderAddressCsv = new File(orderFolder, "address.csv");
                File orderInfoTxt = new File(orderFolder, "info.txt");

                try {
                    // Create Files

                    // Get textbitmap with visible logo.
                    Bitmap backSideBitmap = card.getTextSide(true);

                    // if text is null, get the postcard again from the database
                    if (backSideBitmap == null) {
                        card = ShoppingCartStorage.getPostcard(card.getCardId());
                        // Replace in shoppingcart, so it doesn't need to be fetched again when needed.
                        postcards.set(i, card);

                        backSideBitmap = card.getTextSide(true);
                    }

                    Bitmap imageSideBitmap = card.getFullSizeImage(false);

                    saveBitmapToFile(imageSideBitmap, orderFrontSide);
                    saveBitmapToFile(backSideBitmap, orderBackSide);
                    writeRecipientCsvFile(orderAddressCsv, card);
                    writeInfoFile(orderInfoTxt);
                } catch (IOException e) {
                    // A failing card fails the whole order, so no zip is built without its files.
                    CrashManager.sendCrash(e);
                    return false;
                }
            }

            // put all of this into a zip package
            return zip(orderDirectory);

        }

        return false;
    }

    /**
     * Stores bitmap in given outputFile
     *
     * @param bitmapToSave Bitmap to save.
     * @param outputFile   File name
     * @throws IOException
     */
    private void saveBitmapToFile(Bitmap bitmapToSave, File outputFile) throws IOException {
        FileOutputStream out = new FileOutputStream(outputFile.getAbsolutePath());
        // Maximum JPEG quality for print. The stream is not closed if compress throws.
        bitmapToSave.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
    }

    /**
     * Stores the recipient as a semicolon separated line.
     *
     * @param outputFile Filename for Recipient info
     * @param postcard   Postcard with all information about the recipient
     * @throws IOException
     */
    private void writeRecipientCsvFile(File outputFile, Postcard postcard) throws IOException {
        String filename = outputFile.toString();
        // Fields are not escaped, so a semicolon inside an address shifts the columns.
        FileWriter fw = new FileWriter(filename);

        fw.append(postcard.getAddress_name());
        fw.append(';');
        fw.append(postcard.getAddress_address1());
        fw.append(';');
        fw.append(postcard.getAddress_address2());
        fw.append(';');
        fw.append(postcard.getAddress_zip_city());
        fw.append(';');
        fw.append(postcard.getAddress_Locale().getDisplayCountry());
        fw.append(';');
        fw.append('\n');

        fw.close();
    }

    /**
     * Stores device model and Android SDK version.
     *
     * @param outputFile Filename for model info.
     * @throws IOException
     */
    private void writeInfoFile(File outputFile) throws IOException {
        String filename = outputFile.toString();
        FileWriter fw = new FileWriter(filename);

        String model = Build.MODEL;
        String androidVersion = String.valueOf(Build.VERSION.SDK_INT);
        String infoText = String.format("%s\n%s", model, androidVersion);
        fw.append(infoText);

        fw.close();
    }

    /**
     * Deletes given folder.
     * All subfolder will be deleted as well.
     *
     * @param fileOrDirectory Folder to delete.
     * @return True: if deleted succesful, otherwise false.
     */
    private boolean deleteFolder(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            // listFiles returns null on an I/O error, which throws a NullPointerException here.
            for (File child : fileOrDirectory.listFiles()) {
                if (!deleteFolder(child)) {
                    return false;
                }
            }
        }

        // Children are deleted first because a non-empty directory cannot be deleted.
        return fileOrDirectory.delete();
    }

    /**
     * Saves the postcard to the database
     *
     * @param card card to stored.
     */
    private void saveToFile(Postcard card) {
        if (ShoppingCartStorage.contains(card.getCardId())) {
            ShoppingCartStorage.update(card);
        } else
            ShoppingCartStorage.insert(card);
    }

    /**
     * Loads cards from the database.
     */
    private void loadFromFile() {
        postcards.addAll(ShoppingCartStorage.getShoppingCart());
        updateTotalPrice();

        // Load token data as well.
        SharedPreferences prefs = PostcardApp.getInstance().getSharedPreferences("postcardPrefs", Context.MODE_PRIVATE);
        token = prefs.getString("token", "");
        timeStamp = prefs.getLong("timestamp", 0);
    }

    /**
     * Zips and compresses a given directory.
     *
     * @param dirPath Directory to zip.
     * @return True: if zip has been successful otherwise false
     */
    private boolean zip(File dirPath) {
        File folder = PostcardApp.SHOPPING_BASKET_DIRECTORY;

        String dirName = folder.toString();
        String zipName = dirName + "/order.zip";
        String targetDir = dirPath.toString();

        try {
            ZipOutputStream zipFile = new ZipOutputStream(new FileOutputStream(zipName));
            // Cutting off the parent path length leaves entry names starting with "/order/".
            zipDir(targetDir, zipFile, dirPath.getParent().length());
            zipFile.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Zip directory into filestream given as a param.
     *
     * @param dir2zip String Path to zip
     * @param zos     Compressed output stream.
     * @param filePathLength Length of the path prefix cut from the entry names.
     * @throws Exception
     */
    private void zipDir(String dir2zip, ZipOutputStream zos, int filePathLength) throws Exception {
        File zipDirectory = new File(dir2zip);

        String[] dirList = zipDirectory.list();
        byte[] readBuffer = new byte[2156];
        int bytesIn;
        // list returns null for an unreadable directory, which throws here.
        for (String fileName : dirList) {
            File file = new File(zipDirectory, fileName);
            if (!file.isDirectory()) {
                FileInputStream fis = new FileInputStream(file);
                String unmodifiedFilePath = file.getPath();
                String relativePath = unmodifiedFilePath.substring(filePathLength);
                ZipEntry anEntry = new ZipEntry(relativePath);
                zos.putNextEntry(anEntry);
                while ((bytesIn = fis.read(readBuffer)) != -1) {
                    zos.write(readBuffer, 0, bytesIn);
                }
                fis.close();
            } else {
                // Directories get no entry of their own; they appear only as prefixes of the file
                // entries.
                String filePath = file.getPath();
                zipDir(filePath, zos, filePathLength);
            }
        }
    }

    /**
     * Getter for Postcards
     *
     * @return Postcards
     */
    public ArrayList<Postcard> getPostcards() {
        // Returns the live list, so changes by the caller skip updateTotalPrice and do not clear
        // the token.
        return postcards;
    }

    public String getTotalPriceWithUnit() {
        return totalPriceWithUnit;
    }
}
