package de.dallatia.postcard.fragments.new_card.interfaces;

/**
 * Interface
 *
 * Listener Interface when Country Selected.
 *
 */
public interface CountrySelectionListener {
    /**
     * Carries no arguments, so the chosen country has to be read from the card's address locale.
     */
    void onCountrySelected();
}
