/*
 * Enlarges an image view while it is pressed by scaling both axes by scaleRatio, and resets the
 * scale to 1.0 on release; the ratio comes from the scaleRatio XML attribute and falls back to
 * 1.2.
 */
package com.prirarel.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import resources.R;

public final class ScaleImageView extends AppCompatImageView {

    /**
     * Example: 1.2 makes a 100 px view draw at 120 px while pressed; its layout size does not
     * change.
     */
    public float scaleRatio = 1.2f; //图片放大的倍数

    public ScaleImageView(Context context) {
        this(context, null);
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScaleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ScaleImageView); //自定义属性
        setScaleSize(array.getFloat(R.styleable.ScaleImageView_scaleRatio, scaleRatio));
        array.recycle();
    }

    @Override
    public void dispatchSetPressed(boolean pressed) {
        if (pressed) {
            setScaleX(scaleRatio);
            setScaleY(scaleRatio);
        } else {
            setScaleX(1.0f);
            setScaleY(1.0f);
        }
    }

    public void setScaleSize(float scale) {
        // Affects only later presses; a view that is already pressed keeps its current scale.
        scaleRatio = scale;
    }

}
