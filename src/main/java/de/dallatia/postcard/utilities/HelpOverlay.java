/*
 * Shows a translucent full-view help screen with three gesture icons for rotate, move and zoom,
 * each labelled with a localized string, plus a close hint along the bottom edge. init decodes the
 * bitmaps, prepares the paints and strings, and caches half the width and half the height of each
 * icon. onMeasure stores the view size in width and height, which onDraw reads to centre the icons
 * at a quarter, a half and three quarters of the width. Until the first measure pass, both fields
 * are 0.
 */
package de.dallatia.postcard.utilities;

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
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import de.dallatia.postcard.R;

public class HelpOverlay extends FrameLayout {

    private Bitmap rotateBitmap;

    private Bitmap moveBitmap;

    private Bitmap scaleBitmap;

    private int rotateBitmapWidthHalf;

    private int moveBitmapWidthHalf;

    private int scaleBitmapWidthHalf;

    private int rotateBitmapHeightHalf;

    private int moveBitmapHeightHalf;

    private int scaleBitmapHeightHalf;

    private String rotateString;

    private String moveString;

    private String scaleString;

    private String closeString;

    DisplayMetrics displaymetrics;

    private Paint textPaint;

    private Paint closeTextPaint;

    private Rect textRect = new Rect();

    private int width;

    private int height;

    public HelpOverlay(Context context) {
        super(context);
        init(context);
    }

    public HelpOverlay(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public HelpOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        rotateBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.button_gesture_rotate);
        moveBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.button_gesture_move);
        scaleBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.button_gesture_scale);

        displaymetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displaymetrics);

        textPaint = new Paint();
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setColor(Color.parseColor("#a7a4a4"));
        // Text sizes scale with screen density; at density 2 the labels are 40 px and the close
        // hint is 32 px.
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

        // A FrameLayout normally skips onDraw, so drawing must be enabled explicitly.
        setWillNotDraw(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The spec sizes are taken whatever the measure mode is, so the overlay fills the space it
        // is offered.
        width = View.MeasureSpec.getSize(widthMeasureSpec);
        height = View.MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawColor(Color.parseColor("#c5ffffff"));

        int widthHalf = width / 2;
        // For a width of 1080, the centres are 270, 540 and 810; a 100 px wide icon then starts at
        // 220, 490 and 760.
        int widthQuarter = widthHalf / 2;
        int widthThreeQuarters = widthQuarter * 3;
        int heightHalf = height / 2;

        canvas.drawBitmap(rotateBitmap, widthQuarter - rotateBitmapWidthHalf, heightHalf - rotateBitmapHeightHalf, null);
        canvas.drawBitmap(moveBitmap, widthHalf - moveBitmapWidthHalf, heightHalf - moveBitmapHeightHalf, null);
        canvas.drawBitmap(scaleBitmap, widthThreeQuarters - scaleBitmapWidthHalf, heightHalf - scaleBitmapHeightHalf, null);

        textPaint.getTextBounds(rotateString, 0, rotateString.length(), textRect);
        // The label baseline sits below the icon's bottom edge by twice the label's height, and
        // the label is centred on the same x as its icon.
        canvas.drawText(rotateString, widthQuarter - textRect.width() / 2, heightHalf + rotateBitmapHeightHalf + textRect.height() * 2, textPaint);

        textPaint.getTextBounds(moveString, 0, moveString.length(), textRect);
        canvas.drawText(moveString, widthHalf - textRect.width() / 2, heightHalf + moveBitmapHeightHalf + textRect.height() * 2, textPaint);

        textPaint.getTextBounds(scaleString, 0, scaleString.length(), textRect);
        canvas.drawText(scaleString, widthThreeQuarters - textRect.width() / 2, heightHalf + scaleBitmapHeightHalf + textRect.height() * 2, textPaint);

        closeTextPaint.getTextBounds(closeString, 0, closeString.length(), textRect);
        // heightHalf * 2 is one pixel short of the height when the height is odd; the baseline
        // then rises 4 dp, or 8 px at density 2.
        canvas.drawText(closeString, widthHalf - textRect.width() / 2, heightHalf * 2 - 4 * displaymetrics.density, closeTextPaint);
    }
}
