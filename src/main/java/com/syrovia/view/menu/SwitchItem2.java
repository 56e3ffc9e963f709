/*
 * Shows a row with a name, an optional icon, an option text and an on/off switch image, and turns
 * switch taps into state changes. initView draws the state from the on and switchEnabled fields.
 * The click listener is attached in onAttachedToWindow and removed in onDetachedFromWindow. A tap
 * flips on through setOn, which updates the switch image and option text in place, and then
 * reports the new state to onSwitchClick.
 */
package com.syrovia.view.menu;

import com.syrovia.view.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.syrovia.view.ViewHelper;
import com.syrovia.view.ios.IOSImageView;
import com.syrovia.view.ios.ItemActions.ActionType;

/**
 * 文件：SwitchItem2.java
 * 描述：带文本信息和开关的文本点击表项（表项会显示表项名和当前选项，还会显示一个开关图标，可处理该开关的开关动作）
 * <p/>
 * [item_icon]  [item_name]            [current_option]  [switcher]
 */
public class SwitchItem2 extends GroupItem {
    /**
     * 对应每种选择的值，可以使用返回值直接显示
     */
    public Object[] options;

    /**
     * 是否开
     */
    public boolean on;

    /**
     * 开关是否可用
     */
    public boolean switchEnabled;

    /**
     * Each constructor ends in the four-argument one; int ids are boxed to Integer, and forms
     * without an enabled flag pass true.
     */
    public SwitchItem2(int itemNameId, boolean on) {
        this(null, Integer.valueOf(itemNameId), on, true);
    }

    public SwitchItem2(CharSequence itemName, boolean on) {
        this(null, itemName, on, true);
    }

    public SwitchItem2(int itemNameId, boolean on, boolean enabled) {
        this(null, Integer.valueOf(itemNameId), on, enabled);
    }

    public SwitchItem2(CharSequence itemName, boolean on, boolean enabled) {
        this(null, itemName, on, enabled);
    }

    public SwitchItem2(int tagId, int itemNameId, boolean on) {
        this(Integer.valueOf(tagId), Integer.valueOf(itemNameId), on, true);
    }

    public SwitchItem2(int tagId, CharSequence itemName, boolean on) {
        this(Integer.valueOf(tagId), itemName, on, true);
    }

    public SwitchItem2(Object tag, Object itemName, boolean on, boolean enabled) {
        super(tag, itemName);
        this.on = on;
        this.switchEnabled = enabled;
    }

    /**
     * 得到当前选项（开关不可用或选项不足两个时返回 null）
     */
    public Object getCurrentOption() {
        // Example: options {"Off", "On"} with on true returns "On"; a disabled switch shows no
        // option text.
        if (options == null || options.length < 2 || !switchEnabled) {
            return null;
        }
        return options[on ? 1 : 0];
    }

    /**
     * 得到开关视图
     */
    public IOSImageView getSwitcher() {
        // Cast to IOSImageView; setOn stores the result as an AppCompatImageView, so IOSImageView
        // is a subclass of it.
        return (IOSImageView) getChild(R.id.listitem_switcher);
    }

    /**
     * 是否开
     *
     * @return 返回开关状态
     */
    public boolean isOn() {
        return on;
    }

    /**
     * 当前是否可用
     *
     * @return 返回开关是否可用
     */
    public boolean isSwitchEnabled() {
        return switchEnabled;
    }

    /**
     * 开关状态点击事件（重载函数可处理开关状态点击事件）
     *
     * @param view 触发开关状态点击事件的View
     * @param on   是否开
     * @param type 触发方式
     */
    public void onSwitchClick(View view, boolean on, ActionType type) {
    }

    /**
     * 设置开关是否可用
     */
    public void setSwitchEnabled(boolean enabled) {
        // Only a real change touches the view; when getSwitcher finds no switcher, the new flag is
        // applied on the next initView.
        if (switchEnabled != enabled) {
            switchEnabled = enabled;
            View view = getSwitcher();
            if (view != null) {
                view.setEnabled(enabled);
                // The option text is refreshed too, because getCurrentOption returns null while
                // the switch is disabled.
                TextView textView = (TextView) getChild(R.id.listitem_value);
                textView.setVisibility(ViewHelper.setTextObject(textView, getCurrentOption()) ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * 设置开关
     */
    public void setOn(boolean on) {
        if (this.on != on) {
            this.on = on;
            AppCompatImageView view = getSwitcher();
            if (view != null) {
                // Updates the image directly instead of rebinding the whole row.
                view.setImageResource(this.on ? R.drawable.icon_switcher_on : R.drawable.icon_switcher_off);
                TextView textView = (TextView) getChild(R.id.listitem_value);
                textView.setVisibility(ViewHelper.setTextObject(textView, getCurrentOption()) ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public View initView(View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_switchervalue_ios, null);
        }

        ImageView iconBeginView = (ImageView) view.findViewById(R.id.listitem_icon_begin);
        TextView nameView = (TextView) view.findViewById(R.id.listitem_name);
        TextView valueView = (TextView) view.findViewById(R.id.listitem_value);
        ImageView switcherView = (ImageView) view.findViewById(R.id.listitem_switcher);

        // Returns null for a layout without a name view, before anything is bound.
        if (nameView == null) {
            return null;
        }

        iconBeginView.setVisibility(ViewHelper.setImageObject(iconBeginView, beginIcon) ? View.VISIBLE : View.GONE);
        ViewHelper.setTextObject(nameView, getShownName());
        valueView.setVisibility(ViewHelper.setTextObject(valueView, getCurrentOption()) ? View.VISIBLE : View.GONE);

        // Applied on every bind so a reused view shows this item's state.
        switcherView.setImageResource(on ? R.drawable.icon_switcher_on : R.drawable.icon_switcher_off);
        switcherView.setEnabled(switchEnabled);

        return view;
    }

    @Override
    public void onAttachedToWindow(final View view) {
        super.onAttachedToWindow(view);
        View switcher = getSwitcher();
        if (switcher != null) {
            switcher.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores taps once the row has no view or the switch is disabled.
                    if (getView() == null || !isSwitchEnabled()) {
                        return;
                    }
                    boolean on = !isOn();
                    // Calling setOn first means onSwitchClick sees the item and view already in
                    // the new state.
                    setOn(on);
                    onSwitchClick(v, on, ActionType.UIClick);
                }
            });
        }
    }

    @Override
    public void onDetachedFromWindow(View view) {
        View switcher = getSwitcher();
        if (switcher != null) {
            // Clearing the listener stops a detached view from changing this item; it is done
            // before the parent's detach handling.
            switcher.setOnClickListener(null);
        }
        super.onDetachedFromWindow(view);
    }
}
