package views;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.dallatia.postcard.new_card.Postcard;
import de.dallatia.postcard.new_card.image_side.ImageParams;

/**
 * Positions in this interface are one-based.
 */
public interface ImageLayout {

    /** Returns all Image parameters**/
    public ImageParams[] getAllImageParams();

    /** The position is one-based, so first image is position 1, etc. */
    public ImageParams getImageParams(int position);

    /** If params is null, the image on this position will be reset. */
    public void setImageParams(int position, ImageParams params);

    /** Assigns all image params to image views and sets them as image views image. */
    public void setImages(Postcard postcard);

    /** Sets the onClickListener fo all image views - this is to react on user touches on the images.*/
    public void setImageClickListener(View.OnClickListener listener);

    /** Resets all images.*/
    public void resetImages();

    /** Resets the image at position to white or R.drawable.card_image
     *  So only params and image view of one image will be reset.*/
    public void resetImage(int position, boolean defaultImage);

    /** Creates a preview image with a downscale of 'scale'.
     *  @param postcard Provides the frame color for the preview.
     *  @param scale The downscale for the preview picture. */
    public Bitmap getPreviewImage(Postcard postcard, int scale);

    /** Creates a full size image. */
    public Bitmap getFullSizeImage(Postcard postcard, boolean export);

    /**Checks if all images are set*/
    public boolean allImagesSet();

    /**Checks if at least one image is set*/
    public boolean containsImages();

    /*get the current viewgroup, which is the image area*/
    public LinearLayout getThisLayout();

    /**
     * Position is one-based; returns null when the position is out of range.
     */
    ImageView getImageView(int position);

    /**
     * Matches the View methods, so a layout can be used through this interface without casting.
     */
    ViewParent getParent();

    void setBackgroundColor(int color);

}
