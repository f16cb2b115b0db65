/*
 * A callback that receives an image number and its final editing parameters.
 */
package de.dallatia.postcard.new_card.image_side;

public interface PictureEditFinishedListener {
    void onFinishedEditing(int imageNumber, ImageParams params);
}
