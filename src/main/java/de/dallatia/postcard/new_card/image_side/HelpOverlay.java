/*
 * Draws a full-size translucent help screen, with three gesture icons spaced across the middle, a
 * label under each, and a close hint at the bottom. Every constructor calls init, which decodes
 * the icons and prepares the paints, strings and half sizes once. onMeasure keeps the offered
 * size, and onDraw lays everything out from it on each pass.
 */
package de.dallatia.postcard.new_card.image_side;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.FrameLayout;

import de.dallatia.postcard.R;

public class HelpOverlay extends FrameLayout {

    /**
     * Used only for its density, to size the text and the bottom margin in dp.
     */
    DisplayMetrics displaymetrics;
    private Bitmap rotateBitmap;
    private Bitmap moveBitmap;
    private Bitmap scaleBitmap;
    private Paint textPaint;
    private Paint closeTextPaint;

    /**
     * Reused for every text measurement, so onDraw allocates no Rect.
     */
    private Rect textRect = new Rect();

    /**
     * Half icon sizes, cached so each icon can be centred on its anchor point.
     */
    private int rotateBitmapWidthHalf;
    private int rotateBitmapHeightHalf;
    private int scaleBitmapWidthHalf;
    private int scaleBitmapHeightHalf;
    private int moveBitmapWidthHalf;
    private int moveBitmapHeightHalf;

    private String rotateString;
    private String moveString;
    private String scaleString;
    private String closeString;

    /**
     * Size from the last measure pass; onDraw positions everything from these values.
     */
    private int width;
    private int height;

    public HelpOverlay(Context context) {
        super(context);
        init(context);
    }

    public HelpOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HelpOverlay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        rotateBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable
                .button_gesture_rotate);
        moveBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable
                .button_gesture_move);
        scaleBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable
                .button_gesture_scale);
        displaymetrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getMetrics(displaymetrics);
        textPaint = new Paint();
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setColor(Color.parseColor("#a7a4a4"));
        // Labels are 20 dp and the close hint is 16 dp, both converted to pixels by density.
        textPaint.setTextSize(20 * displaymetrics.density);
        closeTextPaint = new Paint();
        closeTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        closeTextPaint.setColor(Color.parseColor("#a7a4a4"));
        closeTextPaint.setTextSize(16 * displaymetrics.density);
        rotateString = context.getResources().getString(R.string.rotate);
        moveString = context.getResources().getString(R.string.move);
        scaleString = context.getResources().getString(R.string.zoom);
        closeString = context.getResources().getString(R.string.tap_to_close_help);

        rotateBitmapWidthHalf = rotateBitmap.getWidth() / 2;
        moveBitmapWidthHalf = moveBitmap.getWidth() / 2;
        scaleBitmapWidthHalf = scaleBitmap.getWidth() / 2;
        rotateBitmapHeightHalf = rotateBitmap.getHeight() / 2;
        moveBitmapHeightHalf = moveBitmap.getHeight() / 2;
        scaleBitmapHeightHalf = scaleBitmap.getHeight() / 2;

        // A ViewGroup skips onDraw by default, and this call enables it.
        setWillNotDraw(false);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Takes the offered sizes as they are, regardless of the measure mode.
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Lays a partly transparent white wash over whatever lies beneath.
        canvas.drawColor(Color.parseColor("#c5ffffff"));

        // Anchors sit at a quarter, a half and three quarters of the width. Integer halving means
        // a width of 1202 gives 300, 601 and 900. Each icon is centred on its anchor at
        // mid-height.
        int widthHalf = width / 2;
        int widthQuarter = widthHalf / 2;
        int widthThreeQuarters = widthQuarter * 3;
        int heightHalf = height / 2;
        canvas.drawBitmap(rotateBitmap, widthQuarter - rotateBitmapWidthHalf, heightHalf - rotateBitmapHeightHalf,
                null);
        canvas.drawBitmap(moveBitmap, widthHalf - moveBitmapWidthHalf, heightHalf - moveBitmapHeightHalf, null);
        canvas.drawBitmap(scaleBitmap, widthThreeQuarters - scaleBitmapWidthHalf, heightHalf - scaleBitmapHeightHalf,
                null);

        textPaint.getTextBounds(rotateString, 0, rotateString.length(), textRect);
        // Each label is centred horizontally on its anchor, with its baseline below mid-height by
        // half an icon height plus twice the text height.
        canvas.drawText(rotateString, widthQuarter - textRect.width() / 2, heightHalf + scaleBitmapHeightHalf +
                textRect.height() * 2, textPaint);
        textPaint.getTextBounds(moveString, 0, moveString.length(), textRect);
        canvas.drawText(moveString, widthHalf - textRect.width() / 2, heightHalf + moveBitmapHeightHalf +
                textRect.height() * 2, textPaint);
        textPaint.getTextBounds(scaleString, 0, scaleString.length(), textRect);

        canvas.drawText(scaleString, widthThreeQuarters - textRect.width() / 2, heightHalf + scaleBitmapHeightHalf +
                textRect.height() * 2, textPaint);

        closeTextPaint.getTextBounds(closeString, 0, closeString.length(), textRect);
        // The close hint is centred with its baseline 4 dp above the bottom. For an odd height,
        // heightHalf * 2 is one pixel short of the full height.
        canvas.drawText(closeString, widthHalf - textRect.width() / 2, (heightHalf * 2) - (4 *
                displaymetrics.density), closeTextPaint);
    }
}
