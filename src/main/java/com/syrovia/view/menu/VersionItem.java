/*
 * A static row that shows a formatted version line built from the app name, the version name,
 * another string resource and the current year.
 */
package com.syrovia.view.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrovia.common.BaseApplication;
import com.syrovia.common.DateTimeUtils;
import com.syrovia.view.R;
import com.syrovia.view.ResourceUtils;

/**
 * As a StaticItem, it makes buildGroup pass the whole list to MenuAdapter without groups.
 */
public class VersionItem extends StaticItem {
    public VersionItem() {
        super(null, null);
    }

    @Override
    public View initView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            convertView = layoutInflater.inflate(R.layout.layout_item_version, null);
        }
        TextView version = (TextView) convertView.findViewById(R.id.version);
        // The text is filled only if the layout contains the version view.
        if (version != null) {
            version.setText(ResourceUtils.getFormattedString(R.string.dzview_version, //
                    ResourceUtils.getString(R.string.app_name), BaseApplication.getVersionName(false), //
                    ResourceUtils.getString(R.string.dzview_beian), DateTimeUtils.getCurrentTimeInFormat(DateTimeUtils.TimeFormat.Year)));
        }
        return convertView;
    }
}
