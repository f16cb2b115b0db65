package de.dallatia.postcard.new_card.text_side;

import android.graphics.Typeface;

/**
 * Tells the owner the card's typeface changed, so the preview can update.
 */
public interface TypefaceChangedListener {
    /**
     * Called when the typeface of the card text was changed
     *
     * @param oldTypeface Old typeface for text, which should be changed
     * @param typeface    Typeface for text, which should be changed
     * @param font        Font name
     */
    void onTypefaceChanged(Typeface oldTypeface, Typeface typeface, String font);
}
