/*
 * Single-image layout in which one photo covers the whole card with no border.
 */
package views;

import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class ImageLayout1 extends BasicImageLayout {

    public ImageLayout1()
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
        // For example, a shorter side of 1080 px gives a view 864 px wide and 864 / 1.40952381 =
        // 612 px high after truncation.
        int shorterSide = Math.min(metrics.heightPixels, metrics.widthPixels);
        double shorterSidePart = shorterSide*0.8; // 80% of screen width or height is the base for image width
        int width = (int) shorterSidePart;
        int height = (int) (width / 1.40952381); // card aspect ratio (width / height)
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        setLayoutParams(params);
        LayoutParams params2 = new LinearLayout.LayoutParams(width, height);
        params2.gravity = Gravity.CENTER;
        imageViews[0].setLayoutParams(params2);
        addView(imageViews[0]);

    }

    /**
     * The slot is the whole card at 0,0, so the frame color is fully covered; a preview divides
     * both sizes by scale, e.g. scale 4 yields a quarter-size slot matching the quarter-size
     * canvas.
     */
    @Override
   void setLayoutValues(boolean layoutPreview) {
        imageWidth[0] = postcardWidth;
        imageHeight[0] = postcardHeight;
        if (layoutPreview) imageWidth[0] /= scale;
        if (layoutPreview) imageHeight[0] /= scale;
        imageLeft[0] = 0;
        imageTop[0] = 0;
    }
}
