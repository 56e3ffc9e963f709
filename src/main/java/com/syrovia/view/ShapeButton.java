/*
 * Button-like compound view: an inflated layout whose content area holds a leading icon and a name
 * label. XML attributes configure it first, and later setters act on those inner views rather than
 * on this view itself. Opaque black is the fallback for both the icon tint and the text color
 * attributes.
 */
package com.syrovia.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 形状按钮
 *
 */
public class ShapeButton extends LinearLayout {

    public ImageView beginIcon;
    public TextView nameText;
    public RelativeLayout contentLayout;

    public ShapeButton(Context context) {
        this(context, null);
    }

    public ShapeButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShapeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.shape_button, this, true);

        contentLayout = findViewById(R.id.contentLayout);
        nameText = findViewById(R.id.buttonName);
        beginIcon = findViewById(R.id.icon_begin);


        // Only attributes set in XML are visited; resource ids fall back to 0 when they cannot be
        // resolved.
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.ShapeButton, defStyleAttr, 0);
        int indexCount = typedArray.getIndexCount();
        for (int i = 0; i < indexCount; i++) {
            int attr = typedArray.getIndex(i);
            if (attr == R.styleable.ShapeButton_buttonName) {
                nameText.setText(typedArray.getString(attr));
            } else if (attr == R.styleable.ShapeButton_beginIcon) {
                beginIcon.setImageResource(typedArray.getResourceId(attr, 0));
            } else if (attr == R.styleable.ShapeButton_contentBackground) {
                contentLayout.setBackgroundResource(typedArray.getResourceId(attr, 0));
            } else if (attr == R.styleable.ShapeButton_beginIconTintColor) {
                beginIcon.setColorFilter(typedArray.getColor(attr, 0xff000000));
            } else if (attr == R.styleable.ShapeButton_buttonNameTextColor) {
                nameText.setTextColor(typedArray.getColor(attr, 0xff000000));
            }
        }
        typedArray.recycle();
    }

    /**
     * Overloads View.setBackground(Drawable) with a resource id and styles the inner content
     * layout, so this view's own background is untouched.
     */
    public void setBackground(int resId) {
        contentLayout.setBackgroundResource(resId);
    }

    /**
     * Accepts any object and leaves its conversion to ViewHelper.setTextObject.
     */
    public void setText(Object string) {
        ViewHelper.setTextObject(nameText, string);
    }

    public void setTextColor(int textColor){
        nameText.setTextColor(textColor);
    }

    public void setBeginIconVisibility(int visibility) {
        beginIcon.setVisibility(visibility);
    }

    /**
     * ImageView.setColorFilter with a plain color tints the icon in SRC_ATOP mode and replaces any
     * tint set from XML.
     */
    public void setBeginIconTintColor(int color) {
        beginIcon.setColorFilter(color);
    }
}
