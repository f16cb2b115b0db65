/*
 * Arranges four photo slots as a two-by-two grid, both for display and for the final card. init
 * builds two vertical columns inside this horizontal layout and sizes every slot to half the
 * on-screen card width and height. setLayoutValues writes the matching rectangles into the
 * inherited arrays, either scaled down for a preview or at full size with the extra outer border.
 */
package views;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import de.dallatia.postcard.PostcardApp;
import de.dallatia.postcard.R;

public class ImageLayout5 extends BasicImageLayout {

    public ImageLayout5() {
        super();
        init();
    }

    private void init(){
        removeAllViews();
        setOrientation(LinearLayout.HORIZONTAL);
        initArrays(4);

        resetImages();

        LinearLayout linearLayout1 = new LinearLayout(PostcardApp.getInstance().getApplicationContext());
        LinearLayout linearLayout2 = new LinearLayout(PostcardApp.getInstance().getApplicationContext());

        linearLayout1.setOrientation(LinearLayout.VERTICAL);
        linearLayout2.setOrientation(LinearLayout.VERTICAL);

        // Views alternate between the columns, so the index order runs row by row: 0 top left, 1
        // top right, 2 bottom left, 3 bottom right. Assigning layout params after adding is fine
        // because setLayoutParams requests a new layout.
        linearLayout1.addView(imageViews[0]);
        linearLayout2.addView(imageViews[1]);
        linearLayout1.addView(imageViews[2]);
        linearLayout2.addView(imageViews[3]);

        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;

        double screenPostcardRatio = 1.40952381;
        // Same card sizing as the other layouts: 80% of the shorter screen side, with the height
        // found by dividing by the ratio; each slot gets an exact half of each dimension.
        int fullscreenPostcardWidth = (int)(Math.min(screenHeight, screenWidth) * 0.8);
        int fullscreenPostcardHeight = (int) (fullscreenPostcardWidth / screenPostcardRatio);

        int imageHeight = fullscreenPostcardHeight / 2;
        int imageWidth = fullscreenPostcardWidth / 2;

        int margin = (int) getResources().getDimension(R.dimen.image_margin);
        int halfMargin = (int) getResources().getDimension(R.dimen.image_margin_half);

        FrameLayout.LayoutParams wrapContent = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        wrapContent.gravity = Gravity.CENTER;
        setLayoutParams(wrapContent);

        LinearLayout.LayoutParams imageParams1 = new LinearLayout.LayoutParams(imageWidth, imageHeight);
        LinearLayout.LayoutParams imageParams2 = new LinearLayout.LayoutParams(imageWidth, imageHeight);
        LinearLayout.LayoutParams imageParams3 = new LinearLayout.LayoutParams(imageWidth, imageHeight);
        LinearLayout.LayoutParams imageParams4 = new LinearLayout.LayoutParams(imageWidth, imageHeight);

        // Outer edges get the full margin and inner edges half, so where two slots meet their half
        // margins combine into one gap.
        imageParams1.setMargins(margin, margin, halfMargin, halfMargin);
        imageParams2.setMargins(halfMargin, margin, margin, halfMargin);
        imageParams3.setMargins(margin, halfMargin, halfMargin, margin);
        imageParams4.setMargins(halfMargin, halfMargin, margin, margin);

        imageViews[0].setLayoutParams(imageParams1);
        imageViews[1].setLayoutParams(imageParams2);
        imageViews[2].setLayoutParams(imageParams3);
        imageViews[3].setLayoutParams(imageParams4);

        addView(linearLayout1);
        addView(linearLayout2);
    }

    @Override
    void setLayoutValues(boolean layoutPreview) {
        int h = layoutPreview ? postcardHeight / scale : postcardHeight;
        int w = layoutPreview ? postcardWidth / scale : postcardWidth;
        int b = layoutPreview ? borderWidth / scale : borderWidth;
        // Full-size example with w 1400, h 1000, b 20 and outsideAdditionalBorder 10: each slot is
        // (1400 - 60 - 20) / 2 = 660 wide and (1000 - 60 - 20) / 2 = 460 high, and slot 0 starts
        // at 30, 30.
        imageWidth[0] = (w - 3 * b - (layoutPreview ? 0 : 2 * outsideAdditionalBorder)) / 2;
        imageHeight[0] = (h - 3 * b - (layoutPreview ? 0 : 2 * outsideAdditionalBorder)) / 2;
        imageLeft[0] = b + (layoutPreview ? 0 : outsideAdditionalBorder);
        imageTop[0] = b + (layoutPreview ? 0 : outsideAdditionalBorder);

        imageWidth[1] = imageWidth[0];
        imageHeight[1] = imageHeight[0];
        // The right column starts after one slot, two borders and the extra border: 660 + 40 + 10
        // = 710. It ends at 1370, which is 30 from the right edge, mirroring the left side.
        imageLeft[1] = imageWidth[0] + 2 * b + (layoutPreview ? 0 : outsideAdditionalBorder);
        imageTop[1] = b + (layoutPreview ? 0 : outsideAdditionalBorder);

        imageWidth[2] = imageWidth[0];
        imageHeight[2] = imageHeight[0];
        imageLeft[2] = b + (layoutPreview ? 0 : outsideAdditionalBorder);
        // The bottom row follows the same pattern vertically: 460 + 40 + 10 = 510.
        imageTop[2] = imageHeight[0] + 2 * b + (layoutPreview ? 0 : outsideAdditionalBorder);

        imageWidth[3] = imageWidth[0];
        imageHeight[3] = imageHeight[0];
        imageLeft[3] = imageWidth[0] + 2 * b + (layoutPreview ? 0 : outsideAdditionalBorder);
        imageTop[3] = imageHeight[0] + 2 * b + (layoutPreview ? 0 : outsideAdditionalBorder);
    }
}
