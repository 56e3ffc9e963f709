/*
 * Builds a pressed-aware rounded background for a text view from its XML attributes, once, at
 * construction. The constructor reads the shape attributes and makes two GradientDrawables with
 * the static createShape helper, one in the pressed colour and one in the solid colour. It puts
 * both in a StateListDrawable, and later attribute changes are not applied.
 */
package com.prirarel.shape.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import resources.R;

/**
 * A TextView drawn on a shape: solid colour (another one while pressed), rounded corners and an
 * optional border. XML attributes: shape_solidColor, shape_solidPressedColor, shape_radius,
 * shape_strokeColor, shape_strokeWidth.
 */
public class ShapeTextView extends AppCompatTextView {

    public ShapeTextView(Context context) {
        this(context, null);
    }

    public ShapeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public ShapeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ShapeTextView);
        // Only a solid or stroke colour triggers the shape; without either, the view keeps
        // whatever background its style gave it.
        if (a.hasValue(R.styleable.ShapeTextView_shape_solidColor) || a.hasValue(R.styleable.ShapeTextView_shape_strokeColor)) {
            int solid = a.getColor(R.styleable.ShapeTextView_shape_solidColor, 0);
            // With no pressed colour, the pressed shape reuses the solid colour, so taps show no
            // change.
            int pressed = a.getColor(R.styleable.ShapeTextView_shape_solidPressedColor, solid);
            float radius = a.getDimension(R.styleable.ShapeTextView_shape_radius, 0);
            int strokeColor = a.getColor(R.styleable.ShapeTextView_shape_strokeColor, 0);
            int strokeWidth = a.getDimensionPixelSize(R.styleable.ShapeTextView_shape_strokeWidth, 0);
            StateListDrawable background = new StateListDrawable();
            // Order matters: the drawable takes the first state set that matches, and the empty
            // set added next matches every state, so adding it first would hide the pressed shape.
            background.addState(new int[]{android.R.attr.state_pressed}, createShape(pressed, radius, strokeColor, strokeWidth));
            background.addState(new int[0], createShape(solid, radius, strokeColor, strokeWidth));
            setBackground(background);
        }
        a.recycle();
    }

    public static GradientDrawable createShape(int color, float radius, int strokeColor, int strokeWidth) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(color);
        shape.setCornerRadius(radius);
        if (strokeWidth > 0) {
            shape.setStroke(strokeWidth, strokeColor);
        }
        return shape;
    }
}
