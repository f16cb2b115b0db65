/*
 * Three-image layout with one large image on the left and two images stacked in a column on the
 * right. init builds the on-screen views: a left view two thirds of the width, and a vertical
 * child LinearLayout that holds the other two at one third of the width and half the height each.
 * setLayoutValues instead gives the rendered card a square left slot and splits the remaining
 * width, minus borders, for the right column.
 */
package views;

import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import de.dallatia.postcard.PostcardApp;
import de.dallatia.postcard.R;

public class ImageLayout3 extends BasicImageLayout {

    private LinearLayout childLayout;

    public ImageLayout3()
    {
        super();
        init();
    }

    private void init()
    {
        removeAllViews();
        setOrientation(LinearLayout.HORIZONTAL);

        initArrays(3);
        childLayout = new LinearLayout(PostcardApp.getInstance().getApplicationContext());

        resetImages();

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int shorterSide = Math.min(metrics.heightPixels, metrics.widthPixels);
        double shorterSidePart = shorterSide*0.8; // 80% of screen width or height is the base for image width
        int width = (int) shorterSidePart;
        int height = (int) (width / 1.40952381); // card aspect ratio (width / height)
        int width_third = width/3;
        int height_half = height/2;
        int padding_full = (int) getResources().getDimension(R.dimen.image_margin);
        int padding_half = (int) getResources().getDimension(R.dimen.image_margin_half);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        setLayoutParams(params);

        LayoutParams leftImage = new LinearLayout.LayoutParams(2*width_third, height);
        LayoutParams rightImage1 = new LinearLayout.LayoutParams(width_third, height_half);
        LayoutParams rightImage2 = new LinearLayout.LayoutParams(width_third, height_half);

        // The left view has no right margin, because the child layout's full left margin separates
        // the two columns, and the half margins on the two right views add up to one full gap
        // between them.
        leftImage.setMargins(padding_full, padding_full, 0, padding_full);
        rightImage1.setMargins(0, 0, 0, padding_half);
        rightImage2.setMargins(0, padding_half, 0, 0);
        imageViews[0].setLayoutParams(leftImage);
        imageViews[1].setLayoutParams(rightImage1);
        imageViews[2].setLayoutParams(rightImage2);

        LayoutParams childParams = new LayoutParams(width_third, height);
        childParams.setMargins(padding_full, padding_full, padding_full, padding_full);
        childLayout.setLayoutParams(childParams);
        childLayout.removeAllViews();
        childLayout.setOrientation(VERTICAL);
        addView(imageViews[0]);
        childLayout.addView(imageViews[1]);
        childLayout.addView(imageViews[2]);

        addView(childLayout);
    }

  /**
   * Unlike ImageLayout2, a preview divides the card size and border by scale first and computes
   * the geometry from those values, so rounding happens before the arithmetic.
   */
  @Override
   void setLayoutValues(boolean layoutPreview) {

        int tmpPostcardHeight = layoutPreview ? postcardHeight / scale : postcardHeight;
        int tmpPostcardWidth = layoutPreview ? postcardWidth / scale : postcardWidth;
        int tmpBorderWidth = layoutPreview ? borderWidth / scale : borderWidth;

        // first image (square)
        imageHeight[0] = tmpPostcardHeight - 2*tmpBorderWidth - (layoutPreview ? 0 : 2*outsideAdditionalBorder);
        // At full size the square side is Postcard.HEIGTH - 180, placed at 90,90, since the border
        // of 45 and the outer margin of 45 apply on each side.
        imageWidth[0] = imageHeight[0];
        imageLeft[0] = tmpBorderWidth + (layoutPreview ? 0 : outsideAdditionalBorder);
        imageTop[0] = tmpBorderWidth + (layoutPreview ? 0 : outsideAdditionalBorder);

        // second image (right column, top row)
        imageHeight[1] = (tmpPostcardHeight - 3*tmpBorderWidth - (layoutPreview ? 0 : 2*outsideAdditionalBorder))/2;
        // Width left after the square, three borders and two outer margins, so at full size the
        // right slots end 90 px before the right edge, matching the left inset.
        imageWidth[1] = tmpPostcardWidth - imageWidth[0] - 3*tmpBorderWidth - (layoutPreview? 0 : 2*outsideAdditionalBorder);
        imageLeft[1] = imageLeft[0] + imageWidth[0] + tmpBorderWidth;
        imageTop[1] = tmpBorderWidth + (layoutPreview ? 0 : outsideAdditionalBorder);

        // third image (right column, bottom row)
        imageHeight[2] = (tmpPostcardHeight - 3*tmpBorderWidth - (layoutPreview ? 0 : 2*outsideAdditionalBorder))/2;
        imageWidth[2] = tmpPostcardWidth - imageWidth[0] - 3*tmpBorderWidth - (layoutPreview? 0 : 2*outsideAdditionalBorder);
        imageLeft[2] = imageLeft[0] + imageWidth[0] + tmpBorderWidth;
        // The lower right slot starts one border below the upper one; at full size its bottom
        // lands at Postcard.HEIGTH - 90, or one pixel higher when halving the height rounds down.
        imageTop[2] = imageTop[1] + imageHeight[1] + tmpBorderWidth;
    }
}
