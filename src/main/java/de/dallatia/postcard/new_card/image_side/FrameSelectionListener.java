/*
 * A callback with a single no-argument method, named for frame selection.
 */
package de.dallatia.postcard.new_card.image_side;

public interface FrameSelectionListener {
    void onFrameSelected();
}
