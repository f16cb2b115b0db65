/*
 * Lays out six photo slots in three columns of two rows, both on screen and on the printed card.
 * init sizes each on-screen slot to a third of the card width and half its height, and places the
 * slots in three vertical columns inside this horizontal layout. setLayoutValues fills the
 * inherited size and position arrays so that every slot has the same size and equal borders
 * separate them. Preview values are divided by scale, while full-size values are shifted by
 * outsideAdditionalBorder.
 */
package views;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import de.dallatia.postcard.PostcardApp;
import de.dallatia.postcard.R;

public class ImageLayout6 extends BasicImageLayout {

    public ImageLayout6() {
        super();
        init();
    }

    private void init(){
        removeAllViews();
        setOrientation(LinearLayout.HORIZONTAL);
        // Allocation for six slots happens before any imageViews index below is read.
        initArrays(6);

        resetImages();

        LinearLayout linearLayout1 = new LinearLayout(PostcardApp.getInstance().getApplicationContext());
        LinearLayout linearLayout2 = new LinearLayout(PostcardApp.getInstance().getApplicationContext());
        LinearLayout linearLayout3 = new LinearLayout(PostcardApp.getInstance().getApplicationContext());

        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;

        double screenPostcardRatio = 1.40952381;
        // For example a 1080 x 1920 screen gives a card of 864 x 612, so each slot is 288 x 306.
        int fullscreenPostcardWidth = (int)(Math.min(screenHeight, screenWidth) * 0.8);
        int fullscreenPostcardHeight = (int) (fullscreenPostcardWidth / screenPostcardRatio);

        int imageHeight = fullscreenPostcardHeight / 2;
        int imageWidth = fullscreenPostcardWidth / 3;

        int margin = (int) getResources().getDimension(R.dimen.image_margin);
        int halfMargin = (int) getResources().getDimension(R.dimen.image_margin_half);

        FrameLayout.LayoutParams wrapContent = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        wrapContent.gravity = Gravity.CENTER;
        setLayoutParams(wrapContent);

        LinearLayout.LayoutParams imageParams1 = new LinearLayout.LayoutParams(imageWidth, imageHeight);
        LinearLayout.LayoutParams imageParams2 = new LinearLayout.LayoutParams(imageWidth, imageHeight);
        LinearLayout.LayoutParams imageParams3 = new LinearLayout.LayoutParams(imageWidth, imageHeight);
        LinearLayout.LayoutParams imageParams4 = new LinearLayout.LayoutParams(imageWidth, imageHeight);
        LinearLayout.LayoutParams imageParams5 = new LinearLayout.LayoutParams(imageWidth, imageHeight);
        LinearLayout.LayoutParams imageParams6 = new LinearLayout.LayoutParams(imageWidth, imageHeight);

        // The top row gets the full margin on top and the bottom row on the bottom; the left
        // column gets it on the left and the right column on the right. Every inner edge gets
        // half, so neighbours are separated by two half margins.
        imageParams1.setMargins(margin, margin, halfMargin, halfMargin);
        imageParams2.setMargins(halfMargin, margin, halfMargin, halfMargin);
        imageParams3.setMargins(halfMargin, margin, margin, halfMargin);
        imageParams4.setMargins(margin, halfMargin, halfMargin, margin);
        imageParams5.setMargins(halfMargin, halfMargin, halfMargin, margin);
        imageParams6.setMargins(halfMargin, halfMargin, margin, margin);

        imageViews[0].setLayoutParams(imageParams1);
        imageViews[1].setLayoutParams(imageParams2);
        imageViews[2].setLayoutParams(imageParams3);
        imageViews[3].setLayoutParams(imageParams4);
        imageViews[4].setLayoutParams(imageParams5);
        imageViews[5].setLayoutParams(imageParams6);

        linearLayout1.setOrientation(LinearLayout.VERTICAL);
        linearLayout2.setOrientation(LinearLayout.VERTICAL);
        linearLayout3.setOrientation(LinearLayout.VERTICAL);

        // Views are dealt round the three columns in turn, so indexes run row by row: 0 to 2
        // across the top, 3 to 5 across the bottom.
        linearLayout1.addView(imageViews[0]);
        linearLayout2.addView(imageViews[1]);
        linearLayout3.addView(imageViews[2]);
        linearLayout1.addView(imageViews[3]);
        linearLayout2.addView(imageViews[4]);
        linearLayout3.addView(imageViews[5]);

        // The order of these calls sets the left-to-right order of the columns.
        addView(linearLayout1);
        addView(linearLayout2);
        addView(linearLayout3);
    }

    @Override
    void setLayoutValues(boolean layoutPreview) {
        int h = layoutPreview ? postcardHeight / scale : postcardHeight;
        int w = layoutPreview ? postcardWidth / scale : postcardWidth;
        int b = layoutPreview ? borderWidth / scale : borderWidth;
        // Three slots across need four borders, and two rows need three. Full-size example with w
        // 1400, h 1000, b 20 and outsideAdditionalBorder 10: the width is (1400 - 80 - 20) / 3 =
        // 433 and the height is 460.
        imageWidth[0] = (w - 4*b - (layoutPreview ? 0 : 2 * outsideAdditionalBorder)) / 3;
        imageHeight[0] = (h - 3*b - (layoutPreview ? 0 : 2 * outsideAdditionalBorder)) / 2;
        imageLeft[0] = b + (layoutPreview ? 0 : outsideAdditionalBorder);
        imageTop[0] = b + (layoutPreview ? 0 : outsideAdditionalBorder);

        imageWidth[1] = imageWidth[0];
        imageHeight[1] = imageHeight[0];
        // Each column starts after the slots to its left, plus one border per gap and the outer
        // border: 433 + 40 + 10 = 483.
        imageLeft[1] = imageWidth[0] + 2*b + (layoutPreview ? 0 : outsideAdditionalBorder);
        imageTop[1] = b + (layoutPreview ? 0 : outsideAdditionalBorder);

        imageWidth[2] = imageWidth[0];
        imageHeight[2] = imageHeight[0];
        // In the example this gives 866 + 60 + 10 = 936, so the last slot ends at 1369; the
        // truncated third leaves one pixel before the right border at 1370.
        imageLeft[2] = 2*imageWidth[0] + 3*b + (layoutPreview ? 0 : outsideAdditionalBorder);
        imageTop[2] = b + (layoutPreview ? 0 : outsideAdditionalBorder);

        imageWidth[3] = imageWidth[0];
        imageHeight[3] = imageHeight[0];
        imageLeft[3] = b + (layoutPreview ? 0 : outsideAdditionalBorder);
        // The bottom row mirrors the top row, shifted down by one slot height and one more border:
        // 460 + 40 + 10 = 510.
        imageTop[3] = imageHeight[0] + 2*b + (layoutPreview ? 0 : outsideAdditionalBorder);

        imageWidth[4] = imageWidth[0];
        imageHeight[4] = imageHeight[0];
        imageLeft[4] = imageWidth[0] + 2*b + (layoutPreview ? 0 : outsideAdditionalBorder);
        imageTop[4] = imageHeight[0] + 2*b + (layoutPreview ? 0 : outsideAdditionalBorder);

        imageWidth[5] = imageWidth[0];
        imageHeight[5] = imageHeight[0];
        imageLeft[5] = 2*imageWidth[0] + 3*b + (layoutPreview ? 0 : outsideAdditionalBorder);
        imageTop[5] = imageHeight[0] + 2*b + (layoutPreview ? 0 : outsideAdditionalBorder);
    }
}
