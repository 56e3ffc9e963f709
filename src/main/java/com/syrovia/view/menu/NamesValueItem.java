/*
 * Binds a list row much like NameValueItem, but with four extra text views (name1Value to
 * name4Value), each hidden when it has nothing to show. Setters store their field and call
 * refreshView only on a change, returning this for chaining. initView resolves the two text colors
 * at bind time from the currently visible Activity's resources, so the color fields hold color
 * resource ids and not color values. The check icon and the value icon are fed by separate fields,
 * checkDrawable2 and checkDrawable.
 */
package com.syrovia.view.menu;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrovia.view.R;
import com.syrovia.view.ViewHelper;
import com.syrovia.view.WindowHelper;

@SuppressLint("InflateParams")
public class NamesValueItem extends GroupItem {
    public Object value; // 段落值
    /**
     * Despite its name, this is the image for the value icon (listitem_icon_value), set with its
     * click listener through setIcon; the check icon uses checkDrawable2.
     */
    public Object checkDrawable;
    public View.OnClickListener iconClickListener;
    public int endIconVisibility; // 末端图标是否可见
    /**
     * A color resource id, not a color value; initView looks it up with getResources().getColor,
     * so setNameColor and setValueColor must also receive resource ids.
     */
    public int nameColor = R.color.iOS_dark_color; // 段落名默认字体色
    public int valueColor = R.color.iOS_listValueColor; // 段落值默认字体色
    public Drawable checkDrawable2;

    /**
     * Optional texts for listitem_name1 to listitem_name4; each setter compares by reference, so
     * an equal but distinct String still triggers a refresh.
     */
    public Object name1Value = null;
    public Object name2Value = null;
    public Object name3Value = null;
    public Object name4Value = null;

    public NamesValueItem(CharSequence name, int endIconVisibility) {
        this((Object)null, name, (Object)null, endIconVisibility);
    }

    public NamesValueItem(int name, CharSequence value) {
        this((Object)null, name, value, 0);
    }

    public NamesValueItem(int name, int value) {
        this((Object)null, name, value, 0);
    }

    public NamesValueItem(int icon, int name, CharSequence value) {
        this(Integer.valueOf(icon), Integer.valueOf(name), value, 0);
    }

    public NamesValueItem(Object icon, Object name, Object value) {
        this(icon, name, value, 0);
    }

    /**
     * Main constructor, reached by every other overload; overloads that pass 0 start the end icon
     * VISIBLE.
     */
    public NamesValueItem(Object icon, Object name, Object value, int endIconVisibility) {
        super(icon, name);
        this.value = value;
        this.endIconVisibility = endIconVisibility;
    }

    public NamesValueItem(int name) {
        this((Object)null, Integer.valueOf(name), (Object)null, 0);
    }

    public NamesValueItem(CharSequence name) {
        this((Object)null, name, (Object)null, 0);
    }

    public NamesValueItem(CharSequence name, CharSequence value) {
        this((Object)null, name, value, 0);
    }

    public NamesValueItem(Object name, Object value) {
        this((Object)null, name, value, 0);
    }

    /**
     * Row layout; besides the views that NameValueItem uses, it must provide listitem_name1 to
     * listitem_name4, the value icon and the end icon, because initView uses them directly.
     */
    public int getLayoutId3() {
        return R.layout.layout_item_namesvalue_ios;
    }

    public Object getValue() {
        return this.value;
    }

    /**
     * Same null-then-equals logic as NameValueItem.setValue: null clears the value and refreshes
     * only if something was set.
     */
    public NamesValueItem setValue(Object value) {
        if (value == null) {
            if (this.value != null) {
                this.value = null;
                this.refreshView();
            }
        } else if (!value.equals(this.value)) {
            this.value = value;
            this.refreshView();
        }
        return this;
    }

    /**
     * Replaces the value icon and its listener together when either differs by reference.
     */
    public NamesValueItem setIcon(Object checkDrawable, View.OnClickListener iconClickListener) {
        if (this.checkDrawable != checkDrawable | this.iconClickListener != iconClickListener) {
            this.checkDrawable = checkDrawable;
            this.iconClickListener = iconClickListener;
            this.refreshView();
        }
        return this;
    }

    public NamesValueItem setEndIconVisibility(int v) {
        if (endIconVisibility != v) {
            endIconVisibility = v;
            this.refreshView();
        }
        return this;
    }

    public NamesValueItem setName1Value(Object value) {
        if (this.name1Value != value) {
            this.name1Value = value;
            this.refreshView();
        }
        return this;
    }

    public NamesValueItem setName2Value(Object value){
        if(this.name2Value != value){
            this.name2Value = value;
            this.refreshView();;
        }
        return this;
    }

    public NamesValueItem setName3Value(Object value){
        if(this.name3Value != value){
            this.name3Value = value;
            this.refreshView();;
        }
        return this;
    }

    public NamesValueItem setName4Value(Object value){
        if(this.name4Value != value){
            this.name4Value = value;
            this.refreshView();;
        }
        return this;
    }

    public NamesValueItem setValueColor(int valueColor) {
        if (this.valueColor != valueColor) {
            this.valueColor = valueColor;
            this.refreshView();
        }
        return this;
    }

    public NamesValueItem setNameColor(int nameColor) {
        if (this.nameColor != nameColor) {
            this.nameColor = nameColor;
            this.refreshView();
        }
        return this;
    }

    /**
     * Sets the check icon's drawable; null hides the icon on the next bind.
     */
    public NamesValueItem setCheckDrawable(Drawable drawable) {
        if(this.checkDrawable2 != drawable) {
            this.checkDrawable2 = drawable;
            this.refreshView();
        }
        return this;
    }

    @SuppressLint("NewApi")
    @Override
    public View initView(View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(getLayoutId3(), null);
        }

        ImageView checkIcon = (ImageView)view.findViewById(R.id.listitem_icon_check);
        ImageView beginIcon = (ImageView)view.findViewById(R.id.listitem_icon_begin);
        TextView name = (TextView)view.findViewById(R.id.listitem_name);
        TextView name1 = (TextView)view.findViewById(R.id.listitem_name1);
        TextView name2 = (TextView)view.findViewById(R.id.listitem_name2);
        TextView name3 = (TextView)view.findViewById(R.id.listitem_name3);
        TextView name4 = (TextView)view.findViewById(R.id.listitem_name4);
        TextView value = (TextView)view.findViewById(R.id.listitem_value);
        ImageView portraitIcon = (ImageView)view.findViewById(R.id.listitem_icon_value);
        ImageView endIcon = (ImageView)view.findViewById(R.id.listitem_icon_end);
        if (name == null) {
            return null;
        }

        // The check icon is shown only when checkDrawable2 is set; a reused view hides it otherwise.
        if(this.checkDrawable2 != null){
            checkIcon.setBackground(this.checkDrawable2);
            checkIcon.setVisibility(View.VISIBLE);
        } else if (checkIcon != null) {
            checkIcon.setBackground(null);
            checkIcon.setVisibility(View.GONE);
        }
        beginIcon.setVisibility(ViewHelper.setImageObject(beginIcon, this.beginIcon) ? View.VISIBLE : View.GONE);
        ViewHelper.setTextObject(name, getShownName());
        // Each extra line is visible only when setTextObject reports that it set text, so unset
        // lines collapse with GONE.
        name1.setVisibility(ViewHelper.setTextObject(name1, this.name1Value) ? View.VISIBLE : View.GONE);
        name2.setVisibility(ViewHelper.setTextObject(name2, this.name2Value) ? View.VISIBLE : View.GONE);
        name3.setVisibility(ViewHelper.setTextObject(name3, this.name3Value) ? View.VISIBLE : View.GONE);
        name4.setVisibility(ViewHelper.setTextObject(name4, this.name4Value) ? View.VISIBLE : View.GONE);
        // nameColor is resolved through the Activity that WindowHelper reports as visible, so
        // binding needs such an Activity.
        name.setTextColor(WindowHelper.getVisibleActivity().getResources().getColor(nameColor));
        value.setVisibility(ViewHelper.setTextObject(value, getValue()) ? View.VISIBLE : View.GONE);
        value.setTextColor(WindowHelper.getVisibleActivity().getResources().getColor(valueColor));
        // The value icon comes from checkDrawable, and its listener is reassigned on every bind.
        portraitIcon.setVisibility(ViewHelper.setImageObject(portraitIcon, this.checkDrawable) ? View.VISIBLE : View.GONE);
        portraitIcon.setOnClickListener(this.iconClickListener);
        // Raw visibility constant; the default 0 is View.VISIBLE.
        endIcon.setVisibility(this.endIconVisibility);
        return view;
    }
}
