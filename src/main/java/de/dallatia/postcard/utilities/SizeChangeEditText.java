/*
 * Grows its font size until a fixed measuring string just fits the view width, then narrows the
 * view to that string's measured width. The constructors put the measuring string in as the text,
 * and onLayout does the sizing pass by pass until finished is set.
 */
package de.dallatia.postcard.utilities;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.EditText;
import android.widget.FrameLayout;

public class SizeChangeEditText extends EditText {

    private final String measureText = "1iiiii2iiiii3iiiii4iiiii5iiiii6iiiii7iiiii8iiiii9iiiii0iiii";

    private int textWidth = 0;

    /**
     * Starting size, increased in 0.5 steps; setTextSize treats it as scaled pixels.
     */
    private float textSize = 8;

    private boolean finished = false;

    private Rect bounds = new Rect();

    private FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

    public SizeChangeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With attributes, the layout params come from XML and replace the default of match_parent
        // width and wrap_content height.
        params = new FrameLayout.LayoutParams(context, attrs);
        setLayoutParams(params);
        setText(measureText);
    }

    public SizeChangeEditText(Context context) {
        super(context);
        setLayoutParams(params);
        setText(measureText);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;

        Log.d(getClass().getName(), "test");

        int newWidth = getWidth();

        // Grow the text size until the measure text no longer fits the view width
        while (textWidth < screenWidth && !finished) {

            textSize += 0.5;

            setTextSize(textSize);

            Rect bounds = new Rect();

            Paint textPaint = getPaint();
            textPaint.getTextBounds(measureText, 0, measureText.length(), bounds);

            textWidth = bounds.width();

            if (textWidth > newWidth) {

                // Setting finished stops later layout passes, including the one triggered by
                // setLayoutParams below, from resizing again.
                finished = true;

                textSize -= 0.5;

                setTextSize(textSize);

                textPaint = getPaint();
                textPaint.getTextBounds(measureText, 0, measureText.length(), bounds);

                textWidth = bounds.width();

                newWidth = textWidth;

                setWidth(newWidth);
                params.width = newWidth;
                setLayoutParams(params);
            }
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);

        Log.d(getClass().getName(), "onTextChanged. Text=" + text);
    }

}
