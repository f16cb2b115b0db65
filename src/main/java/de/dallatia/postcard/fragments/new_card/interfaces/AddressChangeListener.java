package de.dallatia.postcard.fragments.new_card.interfaces;

/**
 * Interface
 *
 * Listener Interface when Address Changed.
 *
 */
public interface AddressChangeListener {
    /**
     * Carries no arguments, so a listener has to read the changed address from the card it edits.
     */
    void onAddressChanged();
}
