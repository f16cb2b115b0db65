package de.dallatia.postcard.fragments.new_card.interfaces;

import android.graphics.Typeface;

/**
 * Interface to listens to typeface changes.
 */
public interface TypefaceChangedListener {
    void onTypefaceChanged(Typeface oldTypeface, Typeface newTypeface, String typeFaceName);
}
