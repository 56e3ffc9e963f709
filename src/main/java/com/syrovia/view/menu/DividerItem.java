/*
 * Supplies a static divider row with no tag or name, whose view is the inflated divider layout.
 */
package com.syrovia.view.menu;

import com.syrovia.view.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;


/**
 * 文件：DividerItem.java
 * 描述：分割线表项
 */
public class DividerItem extends StaticItem {
    public DividerItem() {
        super(null, null);
    }

    @Override
    public View initView(View view, ViewGroup parent) {
        // A recycled view is returned unchanged, since there is nothing to rebind.
        return view != null ? view : LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_list_divider_ios, null);
    }
}
