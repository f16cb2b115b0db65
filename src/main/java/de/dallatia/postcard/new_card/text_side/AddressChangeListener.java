/*
 * Callback invoked after the address screen saves the entered address.
 */
package de.dallatia.postcard.new_card.text_side;

public interface AddressChangeListener {
    void onAddressChanged();
}
