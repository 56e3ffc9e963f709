/*
 * Builds the placeholder row a list shows when it has no data: an icon and a line of text, by
 * default as tall as the list. The constructors all end in the three-argument one, which stores
 * one color as both text and icon color, with the gray list color as the default. Each setter
 * stores its value and calls refreshView, so the row is bound again through initView.
 */
package com.syrovia.view.menu;

import com.syrovia.view.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ViewHelper;

/**
 * 文件：EmptyItem.java
 * 描述：用于当没有任何数据时，给ListView显示的表项
 */
public class EmptyItem extends GroupItem {
    /**
     * Holds a color value, not a resource id: it goes straight to setTextColor, and the
     * two-argument constructor resolves the default gray before storing it.
     */
    public int textColor;
    /**
     * Zero means no color filter is applied to the icon.
     */
    public int iconColor;

    /**
     * A dimension resource id, resolved through ResourceUtils.getTextSize on each bind.
     */
    public int textSize = R.dimen.text_size_most;
    /**
     * Zero makes the row as tall as the parent's measured height; any other value is used as the
     * row height in pixels.
     */
    public int height   = 0;

    public EmptyItem() {
        this(null, null);
    }

    public EmptyItem(Object title, int textColor) {
        this(null, title, textColor);
    }

    public EmptyItem(Object tag, Object title) {
        this(tag, title, ResourceUtils.getColor(R.color.iOS_gray_color));
    }

    public EmptyItem(Object tag, Object title, int textColor) {
        super(tag, title);
        this.textColor = this.iconColor = textColor;
    }

    public EmptyItem setHeight(int height) {
        this.height = height;
        refreshView();
        return this;
    }

    public EmptyItem setIconColor(int color) {
        this.iconColor = color;
        refreshView();
        return this;
    }

    public EmptyItem setTextSize(int size) {
        this.textSize = size;
        refreshView();
        return this;
    }

    @Override
    public View initView(View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_empty, parent, false);
        }

        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height == 0 ? parent.getMeasuredHeight() : height));

        TextView emptyTextView = (TextView) view.findViewById(R.id.emptyText);
        ImageView iconView = (ImageView) view.findViewById(R.id.emptyImage);
        if (iconView != null) {
            ViewHelper.setImageObject(iconView, beginIcon);
            if (iconColor != 0) {
                iconView.setColorFilter(iconColor);
            }
        }
        if (emptyTextView != null) {
            ViewHelper.setTextObject(emptyTextView, getShownName());
            emptyTextView.setTextColor(textColor);
            // TextView.setTextSize(float) reads the resolved size as sp, unlike the pixel unit
            // used by the header and footer rows.
            emptyTextView.setTextSize(ResourceUtils.getTextSize(textSize));
        }

        return view;
    }
}
