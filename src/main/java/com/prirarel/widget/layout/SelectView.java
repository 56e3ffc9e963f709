package com.prirarel.widget.layout;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import resources.R;

/**
 * A form row: the title on the left, the value (or, while empty, its hint) on the right, and an
 * arrow while the value can be changed. The screen listens for taps on the row, asks for the value
 * in its own dialog and puts it back with setValue. A disabled row greys its value.
 * XML attributes: selectTitle, selectValue, selectHint, selectEditable (default true).
 */
public class SelectView extends LinearLayout {
    public final TextView titleView;
    public final TextView valueView;
    public final ImageView arrowView;
    public boolean editable = true;

    public SelectView(Context context) {
        this(context, null);
    }

    public SelectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        setMinimumHeight(padding * 3);
        setPadding(padding, 0, padding, 0);

        titleView = new TextView(context);
        titleView.setTextColor(ContextCompat.getColor(context, R.color.iOS_dark_color));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        valueView = new TextView(context);
        valueView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        valueView.setTextColor(new ColorStateList(
                new int[][]{{-android.R.attr.state_enabled}, {}},
                new int[]{ContextCompat.getColor(context, R.color.iOS_gray_color), ContextCompat.getColor(context, R.color.iOS_dark_color)}));
        valueView.setHintTextColor(ContextCompat.getColor(context, R.color.iOS_hintTextColor));
        valueView.setPadding(padding, 0, padding / 2, 0);
        addView(valueView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        arrowView = new ImageView(context);
        Drawable arrow = ContextCompat.getDrawable(context, R.drawable.dzview_accessory);
        arrowView.setImageDrawable(arrow);
        int arrowSize = padding * 3 / 4;
        addView(arrowView, new LayoutParams(arrowSize, arrowSize));

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SelectView);
        titleView.setText(a.getText(R.styleable.SelectView_selectTitle));
        valueView.setText(a.getText(R.styleable.SelectView_selectValue));
        valueView.setHint(a.getText(R.styleable.SelectView_selectHint));
        setEditable(a.getBoolean(R.styleable.SelectView_selectEditable, true));
        a.recycle();
    }

    public String getTitle() {
        return titleView.getText().toString();
    }

    public String getValue() {
        return valueView.getText().toString();
    }

    public void setValue(CharSequence value) {
        valueView.setText(value);
    }

    /**
     * Whether the value can be changed: shows or hides the arrow.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
        arrowView.setVisibility(editable ? VISIBLE : INVISIBLE);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        titleView.setEnabled(enabled);
        valueView.setEnabled(enabled);
    }
}
