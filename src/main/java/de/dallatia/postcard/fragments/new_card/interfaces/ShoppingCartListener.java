package de.dallatia.postcard.fragments.new_card.interfaces;

import de.dallatia.postcard.PostcardApp;
import de.dallatia.postcard.shoppingcart.ShoppingCartStorage;

import java.util.ArrayList;

/**
 * Implements an observer pattern for ShoppingCart Events
 */
public class ShoppingCartListener {
    /**
     * Static and shared app-wide; an observer that is never removed stays referenced and keeps
     * receiving events.
     */
    private static final ArrayList<ShoppingCartListenerInterface> listeners = new ArrayList<>();

    /**
     * Interface for Observer
     */
    public interface ShoppingCartListenerInterface{
        /**
         * Event when Shoppingcart status has changed.
         * Only items will be changed, payment NOK.
         */
        void currentShoppingBasketChanged();

        /**
         * Event when Shoppingcart status has changed.
         * Payment ok. Cards are empty.
         */
        void currentShoppingBasketPaymentOk();

        /**
         * Event to Reset State
         */
        void reset();

        /**
         * Event to introduce a new Card.
         */
        void newCard();
    }


    /**
     * Adds Observer
     *
     * @param listener Observer
     */
    public static void addObserver(ShoppingCartListenerInterface listener){
        // Duplicates are not checked, so adding the same observer twice makes it receive each
        // event twice.
        listeners.add(listener);
    }


    /**
     * Removes Observer
     *
     * @param listener Observer
     */
    public static void removeObserver(ShoppingCartListenerInterface listener){
        // Removes only one entry, so an observer added twice still receives events once.
        listeners.remove(listener);
    }

    /**
     * Shoppingbasket has changed.
     */
    public static void currentShoppingBasketChanged() {
        // An observer that adds or removes observers from inside this callback throws
        // ConcurrentModificationException.
        for(ShoppingCartListenerInterface listener : listeners){
            listener.currentShoppingBasketChanged();
        }
    }

    /**
     * Payment has been successful. So Cards should
     * be removed from Shoppingcart and be put into Archive
     *
     */
    public static void currentShoppingBasketPaymentOk() {
        // The order matters: the cart is archived before it is reset, so observers run only after
        // it is already empty.
        ShoppingCartStorage.moveToArchive(PostcardApp.getCurrentShoppingCart());
        PostcardApp.getCurrentShoppingCart().reset();
        for(ShoppingCartListenerInterface listener : listeners){
            listener.currentShoppingBasketPaymentOk();
        }
    }

    /**
     * Resets all Fragments and Activities.
     */
    public static void reset() {
        for(ShoppingCartListenerInterface listener : listeners){
            listener.reset();
        }
    }

    /**
     * Starts a new Card and everything will be set to default.
     */
    public static void newCard() {
        for(ShoppingCartListenerInterface listener : listeners){
            listener.newCard();
        }
    }
}
