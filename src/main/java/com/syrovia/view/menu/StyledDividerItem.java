package com.syrovia.view.menu;

import com.syrovia.view.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrovia.view.ResourceUtils;

/**
 * 支持风格的分割线
 */
public class StyledDividerItem extends StaticItem {
    public ItemShape style = ItemShape.Rectangle;

    public StyledDividerItem() {
        this(ItemShape.Rectangle);
    }

    public StyledDividerItem(ItemShape style) {
        super(null, null);
        this.style = style;
    }

    @Override
    public View initView(View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_list_divider_all_ios, null);
        }

        // Only the horizontal padding changes, and top and bottom keep the layout's values.
        // Rectangle spans the full width, RoundedRectangle insets both sides by
        // view_horizontal_padding4, and Customize leaves the padding as it is found.
        switch (style) {
            case Rectangle:
                view.setPadding(0, view.getPaddingTop(), 0, view.getPaddingBottom());
                break;
            case RoundedRectangle:
                // getDimension returns a float, and the cast truncates it.
                int paddingSide = (int) ResourceUtils.getDimension(R.dimen.view_horizontal_padding4);
                view.setPadding(paddingSide, view.getPaddingTop(), paddingSide, view.getPaddingBottom());
                break;
            default:
                break;
        }

        return view;
    }
}
