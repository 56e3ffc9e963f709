/*
 * A non-clickable title row for list views, showing a name with an optional leading icon; the
 * layout is inflated only when no view is reused.
 */
package com.syrovia.view.menu;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrovia.view.R;
import com.syrovia.view.ViewHelper;

/**
 * 适用于ListView的标题
 */
@SuppressLint("InflateParams")
public class TitleBarItem extends MenuItem2 {

    public TitleBarItem(CharSequence title) {
        // Casting null to Object selects the two-argument Object constructor.
        this((Object) null, title);
    }

    public TitleBarItem(int title) {
        this((Object) null, title);
    }

    public TitleBarItem(Object preIcon, Object title) {
        super(preIcon, title);
    }

    /**
     * Returning false keeps MenuItem2.getView from setting this item as the row's click listener.
     */
    @Override
    public boolean isClickable() {
        return false;
    }

    @Override
    public View initView(View convertView, ViewGroup parent) {
        View view = convertView;

        if (convertView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            view = layoutInflater.inflate(R.layout.layout_item_titlebar, null);
        }
        final ImageView mIcon1 = (ImageView) view.findViewById(R.id.listview_title_icon);
        final TextView mTitle = (TextView) view.findViewById(R.id.listview_title_name);

        // Without the title view the row cannot be filled, so null is returned and getView returns
        // null too.
        if (mTitle == null) {
            // error
            return null;
        }

        // The icon is hidden when no image could be set from beginIcon.
        mIcon1.setVisibility(ViewHelper.setImageObject(mIcon1, beginIcon) ? View.VISIBLE : View.GONE);
        ViewHelper.setTextObject(mTitle, getShownName());

        return view;
    }
}
