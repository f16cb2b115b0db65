package de.dallatia.postcard.fragments.new_card.interfaces;

import android.graphics.Bitmap;

public interface PictureEditFinishedListener {
    /**
     * The rotation, scale and translation values match what ImageParams stores
     * for one image.
     */
    void onFinishedEditing(Bitmap bitmap, float rotation, float scale, float translationx, float translationy);
}
