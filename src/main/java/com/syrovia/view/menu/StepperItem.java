/*
 * Shows a row with a name, an optional leading icon and a number between nMin and nMax, which the
 * minus and plus buttons change by one. Each bind attaches fresh click listeners that step the
 * value field, call onValueChanged, then refreshView, so initView runs again and picks the icons
 * for the bounds. Subclasses react by overriding onValueChanged and onValueClick, and can override
 * getValueText to change what is shown.
 */
package com.syrovia.view.menu;

import com.syrovia.view.R;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ViewHelper;
import com.syrovia.view.ios.IOSImageView;

import util.TextFormatter;

/**
 * 增减值表项
 * <p/>
 * 菜单表项，界面如下
 * <p/>
 * [ (-)  value_text  (+) ]
 */
@SuppressLint("InflateParams")
public class StepperItem extends GroupItem {
    /**
     * Only the buttons keep it within nMin..nMax; the constructor and setters store any number as
     * given.
     */
    public int     value;
    public int     nMin;
    public int     nMax;
    /**
     * When true, the value is drawn in the base color and clicks on it reach onValueClick.
     */
    public boolean valueClickable;

    public StepperItem(Object title, int value, int nMin, int nMax) {
        this(null, title, value, nMin, nMax);
    }

    public StepperItem(Object tag, Object title, int value, int nMin, int nMax) {
        this(tag, title, value, nMin, nMax, true);
    }

    public StepperItem(Object tag, Object title, int value, int nMin, int nMax, boolean valueClickable) {
        super(tag, title);
        this.value = value;
        this.nMin = nMin;
        this.nMax = nMax;
        this.valueClickable = valueClickable;
    }

    public Object getValueText() {
        return TextFormatter.concat(new StringBuilder(), value, "");
    }

    /**
     * Called after the field already holds newValue and before the row is refreshed; empty by
     * default.
     */
    public void onValueChanged(View view, int oldValue, int newValue) {
    }

    public void onValueClick(View view) {
    }

    public int getValue() {
        return value;
    }

    /**
     * Changing a bound does not move value, which may then lie outside the range.
     */
    public void setMaxValue(int nMax) {
        if (this.nMax != nMax) {
            this.nMax = nMax;
            refreshView();
        }
    }

    public void setMinValue(int nMin) {
        if (this.nMin != nMin) {
            this.nMin = nMin;
            refreshView();
        }
    }

    public void setCurrentValue(int value) {
        if (this.value != value) {
            this.value = value;
            refreshView();
        }
    }

    @Override
    public View initView(View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_steppervalue_ios, null);
        }

        ImageView iconBeginView = (ImageView) view.findViewById(R.id.listitem_icon_begin);
        TextView nameView = (TextView) view.findViewById(R.id.listitem_name);
        final IOSImageView minusView = (IOSImageView) view.findViewById(R.id.img_minus);
        // Captured so the listeners pass the whole row, not the tapped button, to onValueChanged.
        final View root = view;
        minusView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with nMin 0 and value 1, a tap gives 0 and reports (1, 0); a second tap
                // is ignored here.
                if (value <= nMin) {
                    return;
                }

                int old = value;
                value = old - 1;
                onValueChanged(root, old, value);
                refreshView();
            }
        });

        final TextView valueView = (TextView) view.findViewById(R.id.listitem_value);
        if (valueClickable) {
            valueView.setTextColor(ResourceUtils.getColor(R.color.MY_BASE_COLOR));
            valueView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onValueClick(valueView);
                }
            });
        } else {
            valueView.setTextColor(ResourceUtils.getColor(R.color.iOS_listValueColor));
        }

        IOSImageView addView = (IOSImageView) view.findViewById(R.id.img_add);
        addView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (value >= nMax) {
                    return;
                }

                int old = value;
                value += 1;
                // Reports getValue() as the new value, so an override of getValue changes what the
                // callback receives on this side only.
                onValueChanged(root, old, getValue());
                refreshView();
            }
        });

        // Returns null when the layout lacks a name view; the button listeners above are already
        // set by then.
        if (nameView == null) {
            return null;
        }
        // Picks end-state drawables: with nMin 1 and nMax 5, value 1 uses the min minus icon, 5
        // the max plus icon, 3 both normal ones, and nMin equal to nMax uses both end icons.
        if (value == nMin && value == nMax) {
            minusView.setImageDrawable(ResourceUtils.getDrawable(R.drawable.edit_minus_min));
            addView.setImageDrawable(ResourceUtils.getDrawable(R.drawable.edit_add_max));
        } else if (value == nMin) {
            minusView.setImageDrawable(ResourceUtils.getDrawable(R.drawable.edit_minus_min));
            addView.setImageDrawable(ResourceUtils.getDrawable(R.drawable.edit_add_normal));
        } else if (value == nMax) {
            minusView.setImageDrawable(ResourceUtils.getDrawable(R.drawable.edit_minus_normal));
            addView.setImageDrawable(ResourceUtils.getDrawable(R.drawable.edit_add_max));
        } else {
            minusView.setImageDrawable(ResourceUtils.getDrawable(R.drawable.edit_minus_normal));
            addView.setImageDrawable(ResourceUtils.getDrawable(R.drawable.edit_add_normal));
        }

        iconBeginView.setVisibility(ViewHelper.setImageObject(iconBeginView, beginIcon) ? View.VISIBLE : View.GONE);
        ViewHelper.setTextObject(nameView, getShownName());
        // Hidden when setTextObject returns false for the value text.
        valueView.setVisibility(ViewHelper.setTextObject(valueView, getValueText()) ? View.VISIBLE : View.GONE);

        return view;
    }
}
