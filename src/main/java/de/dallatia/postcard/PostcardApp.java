/*
 * Keeps process-wide state in static fields that any screen can reach. onCreate records the
 * Application instance, starts a new card and clears the cart. The helpers that need a Context,
 * such as the network check and the preference accessors, go through that instance, so they work
 * only after onCreate has run. Around this sit small helpers for a no-connection dialog, sharing
 * and rating the app, MD5 hashing and crash reporting.
 */
package de.dallatia.postcard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import de.dallatia.postcard.new_card.Postcard;
import de.dallatia.postcard.shoppingcart.ShoppingCartModel;
import de.dallatia.postcard.utilities.AutoSendCrashManagerListener;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import net.hockeyapp.android.CrashManager;

/**
 * Holds the app-wide state: the card being edited, the shopping cart and the data folders that
 * MainActivity sets at start.
 */
public class PostcardApp extends Application {

    /**
     * Null until assigned from outside this class; nothing here sets them.
     */
    public static File SHOPPING_BASKET_DIRECTORY;
    public static File ARCHIVE_DIRECTORY;
    public static File CURRENT_CARD_DIRECTORY;

    /**
     * Set in onCreate; a static helper that reads it before then fails with NullPointerException.
     */
    private static PostcardApp instance;
    private static Postcard currentCard;
    private static ShoppingCartModel currentShoppingCart;
    private static AutoSendCrashManagerListener crashListener;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        currentCard = Postcard.newCard();
        // Left null so the first getCurrentShoppingCart call builds the cart.
        currentShoppingCart = null;
    }

    public static PostcardApp getInstance() {
        return instance;
    }

    public static Postcard getCurrentCard() {
        return currentCard;
    }

    public static void setCurrentCard(Postcard card) {
        currentCard = card;
    }

    /**
     * The cart is read from the database the first time it is asked for.
     */
    public static ShoppingCartModel getCurrentShoppingCart() {
        if (currentShoppingCart == null) {
            currentShoppingCart = new ShoppingCartModel();
        }
        return currentShoppingCart;
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which counts as
        // unavailable, as does a network that exists but is not yet connected.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void showNoConnectionDialog(Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.no_connection)
                .setPositiveButton(R.string.OK, null)
                .create()
                .show();
    }

    /**
     * Lower-case hex md5 of the UTF-8 bytes, 32 characters.
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // BigInteger with signum 1 reads the 16 digest bytes as a positive number, and %032x
            // pads with zeros because leading zero bytes are dropped: a digest whose first byte is
            // 0x00 yields at most 30 hex digits, padded back to 32.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // MD5 is a standard platform algorithm, and rethrowing unchecked spares callers a try
            // block.
            throw new IllegalStateException(e);
        }
    }

    private static SharedPreferences getPrefs() {
        // getEmail and setEmail share this private file and the key email.
        return instance.getSharedPreferences("postcardPrefs", Context.MODE_PRIVATE);
    }

    public static String getEmail() {
        return getPrefs().getString("email", "");
    }

    public static void setEmail(String email) {
        // apply updates the in-memory value at once and writes to disk in the background, so a
        // following getEmail already sees the new address.
        getPrefs().edit().putString("email", email).apply();
    }

    public static void recommend(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.recommend_text,
                "https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
        // createChooser makes the system show the app picker each time instead of a remembered
        // default.
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.recommend)));
    }

    public static void rateApp(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + activity.getPackageName())));
    }

    public static AutoSendCrashManagerListener getCrashListener() {
        if (crashListener == null) {
            // Built once and reused, so each registration in initHockeyApp passes the same
            // listener.
            crashListener = new AutoSendCrashManagerListener();
        }
        return crashListener;
    }

    /**
     * Sends stored crash reports; HockeyApp reads the app identifier from the manifest's
     * net.hockeyapp.android.appIdentifier meta-data.
     */
    public static void initHockeyApp(Activity activity) {
        CrashManager.register(activity, getCrashListener());
    }
}
