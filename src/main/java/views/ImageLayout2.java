/*
 * Single-image layout that leaves a frame-colored border around the photo, both on screen through
 * the image_margin margins and in the rendered bitmaps.
 */
package views;

import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import de.dallatia.postcard.R;

public class ImageLayout2 extends BasicImageLayout {

    public ImageLayout2()
    {
        super();
        init();
    }

    void init()
    {
        removeAllViews();
        setOrientation(LinearLayout.HORIZONTAL);

        initArrays(1);

        resetImages();

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int shorterSide = Math.min(metrics.heightPixels, metrics.widthPixels);
        double shorterSidePart = shorterSide*0.8; // 80% of screen width or height is the base for image width
        int width = (int) shorterSidePart;
        int height = (int) (width / 1.40952381); // card aspect ratio (width / height)

        // Gives the view an equal margin on every side, so the border also appears on screen.
        int padding = (int) getResources().getDimension(R.dimen.image_margin);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        setLayoutParams(params);
        LayoutParams imageParams = new LinearLayout.LayoutParams(width, height);
        imageParams.setMargins(padding, padding, padding, padding);
        imageParams.gravity = Gravity.CENTER;
        imageViews[0].setLayoutParams(imageParams);
        addView(imageViews[0]);


    }

    /**
     * Full size insets the slot by borderWidth plus outsideAdditionalBorder, 90 px per side, so it
     * is Postcard.WIDTH - 180 by Postcard.HEIGTH - 180 at 90,90. A preview insets by borderWidth
     * only and then divides the results by scale, e.g. scale 4 gives left and top of 45 / 4 = 11.
     */
    @Override
   void setLayoutValues(boolean layoutPreview) {

        imageWidth[0] = postcardWidth - 2*borderWidth - (layoutPreview? 0 : 2*outsideAdditionalBorder);
        imageHeight[0] = postcardHeight - 2*borderWidth - (layoutPreview? 0 : 2*outsideAdditionalBorder);
        if (layoutPreview) imageWidth[0] /= scale;
        if (layoutPreview) imageHeight[0] /= scale;
        imageLeft[0] = borderWidth + (layoutPreview ? 0 : outsideAdditionalBorder);
        imageTop[0] = borderWidth + (layoutPreview ? 0 : outsideAdditionalBorder);
        if (layoutPreview) imageLeft[0] /= scale;
        if (layoutPreview) imageTop[0] /= scale;

    }

}
