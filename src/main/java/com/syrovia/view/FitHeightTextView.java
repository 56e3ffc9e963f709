/*
 * Shrinks the text size of a text view until one line's font height (descent minus ascent) fits
 * the view height minus vertical padding, refitting whenever the height or the text changes. Every
 * fit restarts from the size captured at construction, so the text can grow back when more space
 * appears.
 */
package com.syrovia.view;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.syrovia.common.DimenUtils;

public class FitHeightTextView extends AppCompatTextView {
    /**
     * Pixel size read once in initPaint; each fit starts from it, so earlier shrinking never
     * compounds.
     */
    public float originalTextSize;  // 文本原始大小
    /**
     * Separate copy of the view's paint used only for measuring, so trial sizes never touch the
     * drawn text.
     */
    public Paint paint;
    /**
     * Floor for the shrink loop, compared against pixel sizes from getTextSize.
     */
    public float minTextSize = 8.0f;  // 最小文本大小

    public FitHeightTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setGravity(getGravity() | Gravity.CENTER_VERTICAL);
        initPaint();
    }

    public FitHeightTextView(Context context) {
        super(context);
        initPaint();
    }

    public final void initPaint() {
        paint = new TextPaint();
        paint.set(getPaint());
        originalTextSize = getTextSize();
    }

    public final void fitTextToHeight(String text, int height) {
        // getHeight() is 0 before layout, so calls made during construction return here before
        // paint is used.
        if (height <= 0) return;
        int availableHeight = height - getPaddingTop() - getPaddingBottom();
        float textSize = originalTextSize;
        paint.setTextSize(textSize);
        while (paint.descent() - paint.ascent() > availableHeight) {
            textSize -= 1;
            // Steps down 1px at a time; from 10 with a floor of 8 it tries 9, then 8 reaches the
            // floor and stops without measuring again.
            if (textSize <= minTextSize) {
                textSize = minTextSize;
                break;
            }
            paint.setTextSize(textSize);
        }
        // Converted back because setTextSize(float) takes sp, while the loop works in pixels.
        setTextSize(DimenUtils.pxToSp(getContext(), textSize));
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (h != oldh) {
            fitTextToHeight(getText().toString(), h);
        }
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
        fitTextToHeight(text.toString(), getHeight());
        super.onTextChanged(text, start, before, count);
    }
}
