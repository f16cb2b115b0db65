package de.dallatia.postcard;

import de.dallatia.postcard.shoppingcart.ShoppingCartListener;
import de.dallatia.postcard.storage.Database;

import android.support.v4.content.FileProvider;

import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

/**
 * Robolectric keeps static fields from one test to the next, but gives each test a new Application
 * and a new data folder. Call FreshState.reset() in each test class's @Before, so that
 * storage.Database opens the database of this test's Application, the cart listeners of earlier
 * tests' screens are gone and the file provider looks in this test's folders.
 */
public class FreshState {

    /**
     * Call this before a test touches the database, the cart or the file provider.
     */
    public static void reset() {
        // Both the instance and the open database are dropped, so the next use opens the database
        // in this test's data folder.
        ReflectionHelpers.setStaticField(Database.class, "instance", null);
        ReflectionHelpers.setStaticField(Database.class, "db", null);
        ((List<?>) ReflectionHelpers.getStaticField(ShoppingCartListener.class, "listeners")).clear();
        // The file provider keeps the roots of the first test's folders.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }
}
