/*
 * A plain text button row that inflates its layout when no view is passed in, and sets the button
 * text and color on every bind.
 */
package com.syrovia.view.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrovia.view.R;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ViewHelper;

/**
 * 纯文本按钮
 */
public class TextButtonItem extends MenuItem2 {
    /**
     * Holds a resolved color value, not a resource id, computed when the item is constructed; the
     * second constructor replaces it.
     */
    public int textColor = ResourceUtils.getColor(R.color.iOS_dark_color);

    public TextButtonItem(Object buttonName) {
        super(null, buttonName);
    }

    public TextButtonItem(Object buttonName, int textColor) {
        super(null, buttonName);
        this.textColor = textColor;
    }

    @Override
    public View initView(View convertView, ViewGroup parent) {
        View view = convertView;

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.layout_item_text_button, null);
        }

        TextView text1 = (TextView) view.findViewById(R.id.listitem_button_1);

        text1.setTextColor(textColor);
        ViewHelper.setTextObject(text1, getShownName());

        return view;
    }
}
