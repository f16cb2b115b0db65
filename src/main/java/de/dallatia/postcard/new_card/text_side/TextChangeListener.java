/*
 * Declares one no-argument callback for listeners of text changes.
 */
package de.dallatia.postcard.new_card.text_side;

public interface TextChangeListener {

    void onTextChanged();

}
