/*
 * Keeps a static list of observers and fans out cart events to each of them in the order they
 * registered. Screens add themselves while visible and remove themselves when their view is
 * destroyed. The payment-ok event archives and resets the current cart before notifying, so every
 * observer sees an empty cart.
 */
package de.dallatia.postcard.shoppingcart;

import de.dallatia.postcard.PostcardApp;

import java.util.ArrayList;

public class ShoppingCartListener {


    public interface ShoppingCartListenerInterface {
        void currentShoppingBasketChanged();

        void currentShoppingBasketPaymentOk();

        void reset();

        void newCard();
    }

    /**
     * Static and shared across the app, so an observer has to be removed explicitly, and no
     * observer may add or remove itself during a notification, because the for-each over the
     * ArrayList would then throw ConcurrentModificationException.
     */
    private static final ArrayList<ShoppingCartListenerInterface> listeners = new ArrayList<>();

    public static void addObserver(ShoppingCartListenerInterface scli) {
        listeners.add(scli);
    }

    public static void removeObserver(ShoppingCartListenerInterface scli) {
        listeners.remove(scli);
    }

    public static void currentShoppingBasketChanged() {
        for (ShoppingCartListenerInterface scli : listeners) {
            scli.currentShoppingBasketChanged();
        }
    }

    public static void currentShoppingBasketPaymentOk() {
        // The cart is archived before it is reset so its content is saved first.
        ShoppingCartStorage.moveToArchive(PostcardApp.getCurrentShoppingCart());
        PostcardApp.getCurrentShoppingCart().reset();

        for (ShoppingCartListenerInterface scli : listeners) {
            scli.currentShoppingBasketPaymentOk();
        }
    }

    public static void reset() {
        for (ShoppingCartListenerInterface scli : listeners) {
            scli.reset();
        }
    }

    public static void newCard() {
        for (ShoppingCartListenerInterface scli : listeners) {
            scli.newCard();
        }
    }
}
