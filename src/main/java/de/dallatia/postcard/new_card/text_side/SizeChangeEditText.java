/*
 * Edit text that sizes its font so a fixed measuring string just fits the view's width. On layout
 * it raises the text size in half steps from 8 and measures the string with the view's paint. Once
 * the string is wider than the view, it steps back one half step and fixes the view's width to the
 * string's measured width. The finished flag limits the fitting to one run per view.
 */
package de.dallatia.postcard.new_card.text_side;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

public class SizeChangeEditText extends AppCompatEditText {

    private final String measureText = "1iiiii2iiiii3iiiii4iiiii5iiiii6iiiii7iiiii8iiiii9iiiii0iiii";
    private int textWidth = 0;
    /**
     * Current size in scaled pixels, as passed to setTextSize(float); it changes in steps of 0.5.
     */
    private float textSize = 8.0f;
    private boolean finished = false;
    private Rect bounds = new Rect();

    private FrameLayout.LayoutParams params;

    public SizeChangeEditText(Context context) {
        super(context);

        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(params);
        setText(measureText);
    }

    public SizeChangeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        params = new FrameLayout.LayoutParams(context, attrs);
        this.setLayoutParams(params);

        setText(measureText);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        int parentW = getResources().getDisplayMetrics().widthPixels;

        Log.d(getClass().getName(), "test");
        int viewWidth = getWidth();
        // grow the text size step by step until the measure text no longer fits
        while ((textWidth < parentW) && !finished) {
            textSize += 0.5;
            this.setTextSize(textSize);

            getPaint().getTextBounds(measureText, 0, measureText.length(), bounds);
            textWidth = bounds.width();

            if (textWidth > viewWidth) {
                finished = true;
                textSize -= 0.5;
                this.setTextSize(textSize);

                getPaint().getTextBounds(measureText, 0, measureText.length(), bounds);
                textWidth = bounds.width();

                this.setWidth(textWidth);
                params.width = textWidth;
                this.setLayoutParams(params);
            }
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        Log.d(getClass().getName(), "onTextChanged. Text=" + text);
    }

}
