/*
 * A checkable text row built on a CheckedTextView, with an optional leading drawable and the item
 * name as its text. A CheckedTextView passed in is reused; otherwise the layout is inflated.
 */
package com.syrovia.view.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.syrovia.view.R;
import com.syrovia.view.ViewHelper;

/**
 * 纯文本按钮（可以显示图标）
 */
public class CheckableTextItem extends CheckableItem {
    /**
     * 处理文本按钮（图标，文本）
     */
    public CheckableTextItem(int content) {
        // The int is boxed and passed as the item name, with no icon.
        this(null, content);
    }

    /**
     * 处理文本按钮（图标，文本）
     */
    public CheckableTextItem(CharSequence content) {
        this(null, content);
    }

    public CheckableTextItem(Object preIcon, Object content) {
        super(preIcon, content);
    }

    @Override
    public View initView(View convertView, ViewGroup parent) {
        CheckedTextView view = convertView instanceof CheckedTextView ? (CheckedTextView) convertView
                : (CheckedTextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.view_checkable_text_ios, null);

        // Only the left compound drawable is set; the other three sides are cleared on each bind.
        view.setCompoundDrawables(ViewHelper.getViewDrawable(view, beginIcon), null, null, null);
        ViewHelper.setTextObject(view, getShownName());

        return view;
    }
}
