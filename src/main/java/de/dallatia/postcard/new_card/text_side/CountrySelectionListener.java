/*
 * Callback run after the country fragment has stored a new country on the current card.
 */
package de.dallatia.postcard.new_card.text_side;

public interface CountrySelectionListener {
    void onCountrySelected();
}
