package de.dallatia.postcard.fragments.new_card.interfaces;

/**
 * Interface
 *
 * Listener Interface when Text Changed.
 *
 */
public interface TextChangeListener {
    void onTextChanged();
}
