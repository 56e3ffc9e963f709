/*
 * Renders a caption row like the header but with no separator, color, size or style options; only
 * its vertical padding is managed. The first inflated view records that padding in static fields
 * shared by every hinter. Each bind either reapplies it or, for the empty-name marker, sets it to
 * zero.
 */
package com.syrovia.view.menu;

import com.syrovia.view.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrovia.view.ViewHelper;

/**
 * 文件：HinterItem.java
 * 描述：表项头部的文字，和HeaderItem差不多
 */
public class HinterItem extends StaticItem {
    public static int hinterPaddingTop    = -1;
    public static int hinterPaddingBottom = -1;

    public HinterItem(Object text) {
        super(null, text);
    }

    @Override
    public View initView(View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_list_hinter_ios, null);
            if (hinterPaddingTop < 0) {
                hinterPaddingTop = view.getPaddingTop();
                hinterPaddingBottom = view.getPaddingBottom();
            }
        }

        // Reuses the header's hint id, so the hinter layout must define ioslv_header_hint.
        TextView textView = (TextView) view.findViewById(R.id.ioslv_header_hint);
        if (itemName == MenuBuilder.EMPTY_NAME) {
            textView.setVisibility(View.GONE);
            view.setPadding(view.getPaddingLeft(), 0, view.getPaddingRight(), 0);
        } else {
            view.setPadding(view.getPaddingLeft(), hinterPaddingTop, view.getPaddingRight(), hinterPaddingBottom);
            textView.setVisibility(ViewHelper.setTextObject(textView, getShownName()) ? View.VISIBLE : View.GONE);
        }

        return view;
    }
}
