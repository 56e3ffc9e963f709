/*
 * Supplies a blank, non-interactive spacer row whose height comes from the layout or from a height
 * given in dp.
 */
package com.syrovia.view.menu;

import com.syrovia.view.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrovia.common.DisplayUtils;

/**
 * 文件：MarginItem.java
 * 描述：边距表项
 */
public class MarginItem extends StaticItem {
    /**
     * A height of 0 keeps the layout's own height, and other values are converted through
     * DisplayUtils.dpToPx.
     */
    public int height;

    public MarginItem() {
        this(0);
    }

    public MarginItem(int height) {
        super(null, null);
        this.height = height;
    }

    @Override
    public View initView(View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_list_margin_ios, null);
        }

        if (height != 0) {
            int heightPx = DisplayUtils.dpToPx(parent.getContext(), height);
            // Example: height 8 becomes DisplayUtils.dpToPx(context, 8) pixels, and the width
            // matches the parent.
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightPx));
        }

        return view;
    }
}
