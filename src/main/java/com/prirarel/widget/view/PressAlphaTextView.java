/*
 * Gives a TextView press feedback: dispatchSetPressed runs on each change of the pressed state and
 * sets the alpha to half while pressed and back to full on release.
 */
package com.prirarel.widget.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * description : 点击透明度变化的TextView
 */
public final class PressAlphaTextView extends AppCompatTextView {

    public PressAlphaTextView(@NonNull Context context) {
        super(context);
    }

    public PressAlphaTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PressAlphaTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void dispatchSetPressed(boolean pressed) {
        if (pressed) {
            // Alpha is set outright, so any alpha set elsewhere becomes 1 after the first release.
            setAlpha(0.5f);
        } else {
            setAlpha(1f);
        }
    }

}
