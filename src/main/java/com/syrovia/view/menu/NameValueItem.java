/*
 * Binds one settings-style list row: an optional leading icon, a name, a value shown as text
 * and/or as an image, an optional check icon, a required marker and an end icon. Each setter
 * stores its field and calls refreshView only when the new value differs, then returns this so
 * calls can be chained. initView sets the content and visibility of every optional part on each
 * bind, so a recycled view does not keep the previous item's state. The two nested subclasses
 * differ only in the end icon's starting visibility.
 */
package com.syrovia.view.menu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrovia.view.R;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ViewHelper;

@SuppressLint("InflateParams")
public class NameValueItem extends GroupItem {

    /**
     * Value shown as text in listitem_value; any Object is accepted and handed to
     * ViewHelper.setTextObject at bind time.
     */
    public Object value;
    /**
     * Image for listitem_icon_value, shown next to or instead of the text value; it is set
     * together with its click listener by setIcon.
     */
    public Object iconValue;
    public View.OnClickListener iconClickListener;
    /**
     * Passed straight to View.setVisibility on the end icon; constructors that pass 0 get
     * View.VISIBLE, because that constant is 0. While it is VISIBLE, the value text is also
     * clickable, with this item as the listener.
     */
    public int endIconVisibility;
    /**
     * The required marker starts hidden; setRequiredVisibility takes View.VISIBLE, INVISIBLE or
     * GONE.
     */
    public int requiredVisibility = View.GONE;
    /**
     * These colors are resolved color ints, fetched once at construction through ResourceUtils, so
     * the color setters expect color values and not resource ids.
     */
    public int nameColor = ResourceUtils.getColor(R.color.iOS_dark_color);
    public int valueColor = ResourceUtils.getColor(R.color.iOS_listValueColor);
    public int checkColor = ResourceUtils.getColor(R.color.iOS_listValueColor);
    /**
     * When null, the check icon is hidden on bind; when set, it becomes the icon's background and
     * checkColor tints it as a color filter.
     */
    public Drawable checkDrawable;
    public View.OnClickListener checkClickListener;

    public NameValueItem(int name) {
        // Boxes the int so that the four-argument constructor receives it as an Integer name; icon
        // and value are null and the end icon starts visible (0).
        this((Object)null, Integer.valueOf(name), (Object)null, 0);
    }

    public NameValueItem(CharSequence name, int endIconVisibility) {
        this((Object)null, name, (Object)null, endIconVisibility);
    }

    public NameValueItem(CharSequence name) {
        this((Object)null, name, (Object)null, 0);
    }

    public NameValueItem(int name, CharSequence value) {
        this((Object)null, name, value, 0);
    }

    public NameValueItem(int name, int value) {
        this((Object)null, name, value, 0);
    }

    public NameValueItem(CharSequence name, CharSequence value) {
        this((Object)null, name, value, 0);
    }

    public NameValueItem(Object name, Object value) {
        this((Object)null, name, value, 0);
    }

    public NameValueItem(int icon, int name, CharSequence value) {
        this(Integer.valueOf(icon), Integer.valueOf(name), value, 0);
    }

    public NameValueItem(Object icon, Object name, Object value) {
        this(icon, name, value, 0);
    }

    /**
     * Main constructor, reached by every other overload; icon and name go to the superclass, and
     * value and endIconVisibility are stored here.
     */
    public NameValueItem(Object icon, Object name, Object value, int endIconVisibility) {
        super(icon, name);
        this.value = value;
        this.endIconVisibility = endIconVisibility;
    }

    /**
     * Layout that initView inflates when no view is supplied for reuse; it must contain
     * listitem_name, or initView returns null.
     */
    public int getLayoutId2() {
        return R.layout.layout_item_namevalue_ios;
    }

    public Object getValue() {
        return this.value;
    }

    /**
     * Null is tested first so that equals is never called on null; a value equal to the current
     * one, e.g. setValue("5") when value is already "5", skips the refresh.
     */
    public NameValueItem setValue(Object value) {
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

    public NameValueItem setIcon(Object iconValue, View.OnClickListener iconClickListener) {
        // Compares both arguments by reference; if either differs, both are replaced and the row
        // refreshes, so the same image with a new listener still refreshes.
        if (this.iconValue != iconValue | this.iconClickListener != iconClickListener) {
            this.iconValue = iconValue;
            this.iconClickListener = iconClickListener;
            this.refreshView();
        }
        return this;
    }

    public NameValueItem setEndIconVisibility(int v) {
        if (endIconVisibility != v) {
            endIconVisibility = v;
            this.refreshView();
        }
        return this;
    }

    public NameValueItem setRequiredVisibility(int v) {
        if (requiredVisibility != v) {
            requiredVisibility = v;
            this.refreshView();
        }
        return this;
    }

    public NameValueItem setValueColor(int valueColor) {
        if (this.valueColor != valueColor) {
            this.valueColor = valueColor;
            this.refreshView();
        }
        return this;
    }

    public NameValueItem setNameColor(int NameColor) {
        if (nameColor != NameColor) {
            nameColor = NameColor;
            this.refreshView();
        }
        return this;
    }

    public NameValueItem setCheckClickListener(View.OnClickListener checkClickListener) {
        if (this.checkClickListener != checkClickListener) {
            this.checkClickListener = checkClickListener;
            this.refreshView();
        }
        return this;
    }

    public NameValueItem setCheckColor(int CheckColor) {
        if (checkColor != CheckColor) {
            checkColor = CheckColor;
            this.refreshView();
        }
        return this;
    }

    public NameValueItem setCheckDrawable(Drawable drawable) {
        if(this.checkDrawable != drawable) {
            this.checkDrawable = drawable;
            this.refreshView();
        }
        return this;
    }

    /**
     * Reuses the given view or inflates a new one without a parent, looks up the row's child views
     * and pushes every field into them; returns null when the layout has no listitem_name.
     */
    @SuppressLint("NewApi")
    @Override
    public View initView(View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(getLayoutId2(), null);
        }

        ImageView checkIcon = (ImageView)view.findViewById(R.id.listitem_icon_check);
        ImageView beginIcon = (ImageView)view.findViewById(R.id.listitem_icon_begin);
        TextView name = (TextView)view.findViewById(R.id.listitem_name);
        TextView required = (TextView)view.findViewById(R.id.listitem_required);
        TextView value = (TextView)view.findViewById(R.id.listitem_value);
        ImageView portraitIcon = (ImageView)view.findViewById(R.id.listitem_icon_value);
        ImageView endIcon = (ImageView)view.findViewById(R.id.listitem_icon_end);
        if (name == null) {
            return null;
        }

        // The check icon is optional in the layout; its tint and listener are applied even when
        // the icon is hidden.
        if(checkIcon != null){
            if(checkDrawable != null){
                checkIcon.setBackground(checkDrawable);
                checkIcon.setVisibility(View.VISIBLE);
            } else {
                checkIcon.setBackground(null);
                checkIcon.setVisibility(View.GONE);
            }
            checkIcon.setColorFilter(this.checkColor);
            checkIcon.setOnClickListener(this.checkClickListener);
        }
        // The leading icon's visibility follows whether ViewHelper.setImageObject reports that it
        // set an image.
        beginIcon.setVisibility(ViewHelper.setImageObject(beginIcon, this.beginIcon) ? View.VISIBLE : View.GONE);
        ViewHelper.setTextObject(name, getShownName());
        name.setTextColor(nameColor);
        // The parent's context must be an Activity because of the cast below. On a 1080-pixel-wide
        // display, a row with a value or value icon caps the name at 864 pixels; otherwise the cap
        // is the full 1080.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) parent.getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
        // leave room for the value or its icon when either is shown
        if(this.value != null || this.iconValue != null)
            name.setMaxWidth((int)(dm.widthPixels * 0.8));
        else
            name.setMaxWidth(dm.widthPixels );

        if (required != null) {
            required.setVisibility(requiredVisibility);
        }

        // The text value is shown only when setTextObject reports that it set text. The value is
        // clickable only while the end icon is VISIBLE, and clicks then go to this item; otherwise
        // the listener is removed and clickability is turned off, so a reused view drops the old
        // handler.
        if (ViewHelper.setTextObject(value, getValue())) {
            value.setVisibility(View.VISIBLE);
            if (this.endIconVisibility == View.VISIBLE) {
                value.setOnClickListener(this);
            } else {
                value.setOnClickListener(null);
                value.setClickable(false);
            }
        } else {
            value.setVisibility(View.GONE);
        }

        // The value color is applied whether or not the text is shown.
        value.setTextColor(valueColor);
        // The value image view is optional in the layout; its listener is reassigned on every
        // bind, including to null.
        if (portraitIcon != null) {
            portraitIcon.setVisibility(ViewHelper.setImageObject(portraitIcon, this.iconValue) ? View.VISIBLE : View.GONE);
            portraitIcon.setOnClickListener(this.iconClickListener);
        }

        endIcon.setVisibility(this.endIconVisibility);
        return view;
    }

    /**
     * Row whose end icon starts GONE: the short constructors chain to the three-Object one, which
     * passes View.GONE to the main constructor. setEndIconVisibility can still change it later.
     */
    public static class NameValueGoneEnd extends NameValueItem {
        public NameValueGoneEnd(int name) {
            this(null, Integer.valueOf(name), null);
        }

        public NameValueGoneEnd(CharSequence name) {
            this(null, name, null);
        }

        public NameValueGoneEnd(int name, CharSequence value) {
            this(null, Integer.valueOf(name), value);
        }

        public NameValueGoneEnd(int name, int value) {
            this(null, Integer.valueOf(name), Integer.valueOf(value));
        }

        public NameValueGoneEnd(CharSequence name, CharSequence value) {
            this(null, name, value);
        }

        public NameValueGoneEnd(Object name, Object value) {
            this(null, name, value);
        }

        public NameValueGoneEnd(int icon, int name, CharSequence value) {
            super(icon, name, value, View.GONE);
        }

        public NameValueGoneEnd(Object icon, Object name, Object value) {
            super(icon, name, value, View.GONE);
        }
    }

    /**
     * Same as NameValueGoneEnd, but the end icon starts INVISIBLE, so it is hidden yet still takes
     * up its space in the row.
     */
    public static class NameValueInvisibleEnd extends NameValueItem {
        public NameValueInvisibleEnd(int name) {
            this(null, Integer.valueOf(name), null);
        }

        public NameValueInvisibleEnd(CharSequence name) {
            this(null, name, null);
        }

        public NameValueInvisibleEnd(int name, CharSequence value) {
            this(null, Integer.valueOf(name), value);
        }

        public NameValueInvisibleEnd(int name, int value) {
            this(null, Integer.valueOf(name), Integer.valueOf(value));
        }

        public NameValueInvisibleEnd(CharSequence name, CharSequence value) {
            this(null, name, value);
        }

        public NameValueInvisibleEnd(Object name, Object value) {
            this(null, name, value);
        }

        public NameValueInvisibleEnd(int icon, int name, CharSequence value) {
            super(icon, name, value, View.INVISIBLE);
        }

        public NameValueInvisibleEnd(Object icon, Object name, Object value) {
            super(icon, name, value, View.INVISIBLE);
        }
    }
}
