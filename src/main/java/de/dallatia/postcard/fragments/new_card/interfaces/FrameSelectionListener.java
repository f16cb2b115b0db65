package de.dallatia.postcard.fragments.new_card.interfaces;

/**
 * Interface
 *
 * Listener Interface when Frame Selected.
 *
 */
public interface FrameSelectionListener {
    /**
     * Carries no arguments, so the new frame number has to be read from the card.
     */
    void onFrameSelected();
}
