/*
 * A toggle row showing an optional icon, a name, an optional value text and a switch image.
 * initView fills the row from the fields. Once the row is attached, a click listener on the switch
 * flips checked through setChecked, which updates the image and value text in place, then reports
 * the change through the onSwitchChanged hook. The switch view is found through the attached view,
 * so in-place updates only reach the screen while the item is attached.
 */
package com.syrovia.view.menu;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.syrovia.view.R;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ViewHelper;
import com.syrovia.view.ios.IOSImageView;
import com.syrovia.view.ios.ItemActions;

/**
 * 开关
 */
@SuppressLint("InflateParams")
public class SwitchItem extends MenuItem2 {
    /**
     * Index 0 is shown when unchecked and index 1 when checked; see getCurrentValue.
     */
    public Object[] values; // 选中和未选中需要显示的内容
    /**
     * A color resource id, resolved with ResourceUtils.getColor in initView.
     */
    public int mTextColor = R.color.foreground_on_light; // 字体颜色
    public boolean checked; // 是否选中
    public boolean enabled; // 是否可用（不可用时不显示数值）

    public SwitchItem(int content, boolean checked) {
        this(null, content, checked, true);
    }

    public SwitchItem(int content, boolean checked, boolean enabled) {
        this(null, content, checked, enabled);
    }

    public SwitchItem(CharSequence content, boolean checked) {
        this(null, content, checked, true);
    }

    public SwitchItem(CharSequence content, boolean checked, boolean enabled) {
        this(null, content, checked, enabled);
    }

    public SwitchItem(int preIcon, int content, boolean checked) {
        // The casts select the four-argument Object constructor instead of this int overload.
        this((Object) preIcon, (Object) content, checked, true);
    }

    public SwitchItem(int preIcon, CharSequence content, boolean checked) {
        this((Object) preIcon, content, checked, true);
    }

    public SwitchItem(Object preIcon, Object content, boolean checked, boolean enabled) {
        super(preIcon, content);
        this.checked = checked;
        this.enabled = enabled;
    }

    /**
     * 设置字体颜色
     */
    public SwitchItem setTextColor(int textColor) {
        // refreshView runs even when the color is unchanged; it only queues a redraw if the item
        // has a view.
        if (textColor != mTextColor) mTextColor = textColor;
        refreshView();
        return this;
    }

    /**
     * 根据选中状态获取显示的内容
     */
    public Object getCurrentValue() {
        // Needs at least two values and an enabled switch. For example, with values {"Off", "On"}
        // and checked true it returns "On"; when the switch is disabled it returns null, so the
        // value text is hidden.
        if (values == null || values.length < 2) return null;
        if (!enabled) return null;
        return values[checked ? 1 : 0];
    }

    /**
     * 获取开关的视图
     */
    public IOSImageView getSwitchView() {
        return (IOSImageView) getChild(R.id.listitem_switcher);
    }

    /**
     * 是否选中
     */
    public boolean isChecked() {
        return checked;
    }

    public boolean isSwitchEnabled() {
        return enabled;
    }

    /**
     * 当前开关被改变时调用
     */
    public void onSwitchChanged(View view, boolean isChecked, ItemActions.ActionType actionType) {

    }

    @Override
    public View initView(View convertView, ViewGroup parent) {
        View view = convertView;

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.layout_item_switchervalue, null);
        }

        ImageView icon = (ImageView) view.findViewById(R.id.listitem_icon_begin);
        TextView title = (TextView) view.findViewById(R.id.listitem_name);
        TextView value = (TextView) view.findViewById(R.id.listitem_value);
        ImageView switcher = (ImageView) view.findViewById(R.id.listitem_switcher);

        // A missing title means the layout is not the expected one; returning null makes getView
        // return null as well.
        if (title == null) {
            // error
            return null;
        }

        icon.setVisibility(ViewHelper.setImageObject(icon, beginIcon) ? View.VISIBLE : View.GONE);
        ViewHelper.setTextObject(title, getShownName());
        title.setTextColor(ResourceUtils.getColor(mTextColor));
        value.setVisibility(ViewHelper.setTextObject(value, getCurrentValue()) ? View.VISIBLE : View.GONE);
        switcher.setImageResource(checked ? R.drawable.icon_switcher_on : R.drawable.icon_switcher_off);
        switcher.setEnabled(enabled);

        return view;
    }

    @Override
    public void onAttachedToWindow(View v) {
        // super runs first so that mView is set before getSwitchView looks up the switch through
        // it.
        super.onAttachedToWindow(v);
        View view = getSwitchView();
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Clicks are ignored while the item is detached or the switch is disabled.
                    if (getView() == null || !isSwitchEnabled()) {
                        // error
                        return;
                    }

                    boolean isChecked = !isChecked();
                    setChecked(isChecked);

                    onSwitchChanged(v, isChecked, ItemActions.ActionType.UIClick);
                }
            });
        }
    }

    @Override
    public void onDetachedFromWindow(View v) {
        // The listener is cleared before super sets mView to null, since getSwitchView finds the
        // switch through mView.
        View view = getSwitchView();
        if (view != null) {
            view.setOnClickListener(null);
        }
        super.onDetachedFromWindow(v);
    }

    /**
     * 设置开关是否可用
     */
    public void setSwitchEnabled(boolean enabled) {
        // Changes apply only when the state differs. The value text is updated too, because
        // getCurrentValue returns null while the switch is disabled.
        if (this.enabled != enabled) {
            this.enabled = enabled;

            View view = getSwitchView();
            if (view != null) {
                view.setEnabled(this.enabled);

                TextView textView = (TextView) getChild(R.id.listitem_value);
                textView.setVisibility(ViewHelper.setTextObject(textView, getCurrentValue()) ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * 设置按钮为选中状态
     *
     * @param checked 是否选中
     */
    public void setChecked(boolean checked) {
        // Both the switch image and the value text depend on checked, so both are refreshed when
        // the item is attached.
        if (this.checked != checked) {
            this.checked = checked;

            AppCompatImageView view = getSwitchView();
            if (view != null) {
                view.setImageResource(this.checked ? R.drawable.icon_switcher_on : R.drawable.icon_switcher_off);
                TextView textView = (TextView) getChild(R.id.listitem_value);
                textView.setVisibility(ViewHelper.setTextObject(textView, getCurrentValue()) ? View.VISIBLE : View.GONE);
            }
        }
    }
}
