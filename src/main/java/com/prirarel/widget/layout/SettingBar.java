/*
 * Lays out a label, value and arrow row in a horizontal LinearLayout and fills the two texts from
 * XML once at construction. Only the value can be changed afterwards, through setRightText; the
 * arrow is always shown.
 */
package com.prirarel.widget.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import resources.R;

/**
 * A settings row: a label on the left, its current value on the right and an arrow.
 * XML attributes: leftText, rightText.
 */
public class SettingBar extends LinearLayout {
    public final TextView leftView;
    public final TextView rightView;
    public final ImageView arrowView;

    public SettingBar(Context context) {
        this(context, null);
    }

    public SettingBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // One 16dp unit drives the sizes: at density 2 it is 32px, giving a 96px minimum height,
        // 32px side padding and a 24px arrow.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        setMinimumHeight(padding * 3);
        setPadding(padding, 0, padding, 0);

        leftView = new TextView(context);
        leftView.setTextColor(ContextCompat.getColor(context, R.color.iOS_dark_color));
        leftView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        addView(leftView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        rightView = new TextView(context);
        rightView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        rightView.setTextColor(ContextCompat.getColor(context, R.color.iOS_listValueColor));
        rightView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // Half padding on the end keeps the value close to the arrow.
        rightView.setPadding(padding, 0, padding / 2, 0);
        // Zero width with weight 1 gives the value all the space left between label and arrow, and
        // its END gravity pushes the text against the arrow.
        addView(rightView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        arrowView = new ImageView(context);
        arrowView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.dzview_accessory));
        int arrowSize = padding * 3 / 4;
        addView(arrowView, new LayoutParams(arrowSize, arrowSize));

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingBar);
        leftView.setText(a.getText(R.styleable.SettingBar_leftText));
        rightView.setText(a.getText(R.styleable.SettingBar_rightText));
        a.recycle();
    }

    /**
     * A TextView never returns null text, so a row with no text yields an empty string rather than
     * null.
     */
    public String getLeftText() {
        return leftView.getText().toString();
    }

    public String getRightText() {
        return rightView.getText().toString();
    }

    public void setRightText(CharSequence text) {
        rightView.setText(text);
    }
}
