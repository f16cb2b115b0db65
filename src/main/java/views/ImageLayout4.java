/*
 * Shows three photo slots on screen as a narrow column of two stacked images next to one large
 * image, and computes where the same three images land on the finished card. The constructor runs
 * init once, which sizes the on-screen views from the display metrics. setLayoutValues then fills
 * the inherited size and position arrays from the card dimensions, either divided by scale for a
 * preview or at full size with the extra outer border.
 */
package views;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import de.dallatia.postcard.PostcardApp;
import de.dallatia.postcard.R;

public class ImageLayout4 extends BasicImageLayout {

    /**
     * Vertical column holding imageViews[0] above imageViews[1]; it is added first, so it sits to
     * the left of imageViews[2] in this horizontal layout.
     */
    private LinearLayout childLayout;

    public ImageLayout4() {
        super();
        init();
    }

    private void init(){
        removeAllViews();
        setOrientation(LinearLayout.HORIZONTAL);

        // Called with 3 before any imageViews access, matching the three slots indexed below.
        initArrays(3);

        childLayout = new LinearLayout(PostcardApp.getInstance().getApplicationContext());

        resetImages();

        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;

        double screenPostcardRatio = 1.40952381;
        // The card takes 80% of the shorter screen side, so it fits in either orientation; for
        // example a 1080 x 1920 screen gives width 864 and height 864 / 1.40952381 = 612 after
        // truncation.
        int fullscreenPostcardWidth = (int)(Math.min(screenHeight, screenWidth) * 0.8);
        int fullscreenPostcardHeight = (int) (fullscreenPostcardWidth / screenPostcardRatio);

        // With the 864 x 612 example each small slot is 288 x 306 and the large slot 576 x 612, so
        // the two columns together span the card width.
        int halfImageHeight = fullscreenPostcardHeight / 2;
        int imageWidth =  fullscreenPostcardWidth / 3;

        int margin = (int) getResources().getDimension(R.dimen.image_margin);
        int halfMargin = (int) getResources().getDimension(R.dimen.image_margin_half);

        FrameLayout.LayoutParams wrapContent = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        wrapContent.gravity = Gravity.CENTER;
        setLayoutParams(wrapContent);

        LinearLayout.LayoutParams imageParams1 = new LinearLayout.LayoutParams(imageWidth, halfImageHeight);
        LinearLayout.LayoutParams imageParams2 = new LinearLayout.LayoutParams(imageWidth, halfImageHeight);
        LinearLayout.LayoutParams imageParams3 = new LinearLayout.LayoutParams(imageWidth*2, fullscreenPostcardHeight);

        // Half margins on the facing edges of the two stacked images add up to the gap between
        // them.
        imageParams1.setMargins(0, 0, 0, halfMargin);
        imageParams2.setMargins(0, halfMargin, 0, 0);
        imageParams3.setMargins(0, margin, margin, margin);

        imageViews[0].setLayoutParams(imageParams1);
        imageViews[1].setLayoutParams(imageParams2);
        imageViews[2].setLayoutParams(imageParams3);

        LinearLayout.LayoutParams childLayoutParams = new LinearLayout.LayoutParams(imageWidth, fullscreenPostcardHeight);
        childLayoutParams.setMargins(margin, margin, margin, margin);
        childLayout.setLayoutParams(childLayoutParams);
        childLayout.removeAllViews();
        childLayout.setOrientation(LinearLayout.VERTICAL);

        // The order of the addView calls fixes the left-to-right order: the column first, the
        // large image second.
        addView(childLayout);
        childLayout.addView(imageViews[0]);
        childLayout.addView(imageViews[1]);
        addView(imageViews[2]);

    }

    @Override
    void setLayoutValues(boolean layoutPreview) {

        // In preview all three values are divided by scale with integer division, so fractions are
        // dropped.
        int h = layoutPreview ? postcardHeight / scale : postcardHeight;
        int w = layoutPreview ? postcardWidth / scale : postcardWidth;
        int b = layoutPreview ? borderWidth / scale : borderWidth;
        // The right image is square, sized to the full inner height; outsideAdditionalBorder
        // applies only in full-size output, never in the preview.
        imageHeight[2] = h - 2 * b - (layoutPreview ? 0 : 2 * outsideAdditionalBorder);
        imageWidth[2] = imageHeight[2];
        imageLeft[2] = w - imageWidth[2] - b - (layoutPreview ? 0 : outsideAdditionalBorder);
        imageTop[2] = b + (layoutPreview ? 0 : outsideAdditionalBorder);

        // Full-size example with h 1000, w 1400, b 20 and outsideAdditionalBorder 10: slot 2 is
        // 940 square at left 430, top 30. Slots 0 and 1 are 380 wide and (1000 - 60 - 20) / 2 =
        // 460 high at left 30, which leaves exactly b between the column's right edge at 410 and
        // slot 2.
        imageHeight[0] = (h - 3 * b - (layoutPreview ? 0 : 2 * outsideAdditionalBorder)) / 2;
        imageWidth[0] = (w - imageWidth[2] - 3 * b - (layoutPreview ? 0 : 2 * outsideAdditionalBorder));
        imageLeft[0] = b + (layoutPreview ? 0 : outsideAdditionalBorder);
        imageTop[0] = b + (layoutPreview ? 0 : outsideAdditionalBorder);

        imageHeight[1] = (h - 3 * b - (layoutPreview ? 0 : 2 * outsideAdditionalBorder)) / 2;
        imageWidth[1] = (w - imageWidth[2] - 3 * b - (layoutPreview ? 0 : 2 * outsideAdditionalBorder));
        imageLeft[1] = b + (layoutPreview ? 0 : outsideAdditionalBorder);
        // Slot 1 starts one border below slot 0: in the example its top is 510 and its bottom 970,
        // which meets the inner edge of the bottom border. An odd remainder in the halving leaves
        // one pixel unused.
        imageTop[1] = imageTop[0] + imageHeight[0] + b;
    }
}
