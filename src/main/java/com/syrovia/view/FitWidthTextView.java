/*
 * Keeps a text view on one line and shrinks its text size until the measured text width plus one
 * font spacing fits the view width minus horizontal padding, refitting when the width or the text
 * changes. Each fit starts again from the size read at construction and stops at a floor.
 */
package com.syrovia.view;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.syrovia.common.DimenUtils;

public class FitWidthTextView extends AppCompatTextView {
    /**
     * Pixel size read once in initPaint, so repeated fits never shrink from an already reduced
     * size.
     */
    public float originalTextSize;  // 文本原始大小
    public Paint paint;
    /**
     * Pixel floor for the loop; at this size the loop stops even if the text still doesn't fit.
     */
    public float minTextSize = 10.0f;  // 最小文本大小

    public FitWidthTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setGravity(getGravity());
        setLines(1); // 文本设置成单行
        initPaint();
    }

    public FitWidthTextView(Context context) {
        super(context);
        initPaint();
    }

    public final void initPaint() {
        paint = new TextPaint();
        paint.set(getPaint());
        originalTextSize = getTextSize();
    }

    public final void fitTextToWidth(String text, int width) {
        // getWidth() is 0 before layout, so early onTextChanged calls return here before
        // measuring.
        if (width <= 0) return;
        int availableWidth = width - getPaddingLeft() - getPaddingRight();
        float textSize = originalTextSize;
        paint.setTextSize(textSize);
        // The font spacing acts as an extra margin: with 200px available, a 190px string at 12px
        // spacing gives 202, so it shrinks one step and measures again.
        while (paint.measureText(text) + paint.getFontSpacing() > availableWidth) {
            textSize -= 1;
            if (textSize <= minTextSize) {
                textSize = minTextSize;
                break;
            }
            paint.setTextSize(textSize);
        }
        // pxToSp because setTextSize(float) expects sp.
        setTextSize(DimenUtils.pxToSp(getContext(), textSize));
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w != oldw) {
            fitTextToWidth(getText().toString(), w);
        }
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
        fitTextToWidth(text.toString(), getWidth());
        super.onTextChanged(text, start, before, count);
    }


}
