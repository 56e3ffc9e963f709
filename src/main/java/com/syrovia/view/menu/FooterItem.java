/*
 * Renders the small text row placed under a group of list items, optionally with a separator, in a
 * plain or inset style. The first inflated footer records the layout's four paddings in static
 * fields shared by every footer. Each bind restores the spacing from them, so a recycled view does
 * not keep another item's spacing. Setters refresh the view only when the value actually changes.
 */
package com.syrovia.view.menu;

import com.syrovia.view.R;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ViewHelper;

/**
 * 文件：FooterItem.java
 * 描述：表项底部的文字
 */
public class FooterItem extends StaticItem {
    /**
     * Minus one marks the value as not yet captured; the first inflated footer replaces both with
     * the layout's vertical padding.
     */
    public static int footerPaddingTop    = -1;
    public static int footerPaddingBottom = -1;

    /**
     * These are the side paddings from the layout, captured together with the vertical ones.
     */
    private static int footerPaddingLeft  = -1;
    private static int footerPaddingRight = -1;

    /**
     * Rectangle and RoundedRectangle set the side padding on each bind; Customize leaves whatever
     * side padding the view already has.
     */
    public ItemShape style;

    /**
     * textSize is a dimension resource id and textColor a color resource id; both are resolved on
     * every bind.
     */
    public int textSize;
    public int textColor;
    public int gravity = Gravity.START | Gravity.TOP;

    /**
     * 提示文字
     */
    public Object hint;

    /**
     * 是否显示分割线
     */
    public boolean showSeparator = false;

    /**
     * Shows the separator by default, so new FooterItem(text) is a Rectangle footer with a
     * separator.
     */
    public FooterItem(Object text) {
        this(text, true);
    }

    public FooterItem(Object text, boolean showSeparator) {
        this(ItemShape.Rectangle, text, showSeparator);
    }

    public FooterItem(ItemShape style, Object text, boolean showSeparator) {
        this(style, text, showSeparator, R.color.iOS_hintTextColor, R.dimen.textsize_smaller);
    }

    public FooterItem(ItemShape style, Object text, boolean showSeparator, int textColor, int textSize) {
        super(null, text);
        this.style = style;
        this.showSeparator = showSeparator;
        this.textColor = textColor;
        this.textSize = textSize;
    }

    public FooterItem setTextSize(int size) {
        if (textSize != size) {
            textSize = size;
            refreshView();
        }
        return this;
    }

    public FooterItem setHint(Object hint) {
        // Compared by reference, so an equal but distinct object still triggers a refresh.
        if (this.hint != hint) {
            this.hint = hint;
            refreshView();
        }
        return this;
    }

    public FooterItem setTextColor(int color) {
        if (textColor != color) {
            textColor = color;
            refreshView();
        }
        return this;
    }

    public FooterItem setGravity(int gravity) {
        if (this.gravity != gravity) {
            this.gravity = gravity;
            refreshView();
        }
        return this;
    }

    @Override
    public View initView(View view, ViewGroup parent) {
        if (view == null) {
            // Inflated without a parent, so the layout root's own layout parameters are not
            // applied.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_list_footer_ios, null);
            // All paddings are set together, so testing the bottom one is enough.
            if (footerPaddingBottom < 0) {
                footerPaddingTop = view.getPaddingTop();
                footerPaddingBottom = view.getPaddingBottom();
                footerPaddingLeft = view.getPaddingLeft();
                footerPaddingRight = view.getPaddingRight();
            }
        }

        // The separator visibility is set on every bind, so a reused view matches this item.
        View separator = view.findViewById(R.id.ioslv_footer_sep);
        if (separator != null) {
            separator.setVisibility(showSeparator ? View.VISIBLE : View.INVISIBLE);
        }

        TextView textView = (TextView) view.findViewById(R.id.ioslv_footer_hint);
        textView.setTextColor(ResourceUtils.getColor(textColor));
        // Whatever ResourceUtils.getFloat returns for the dimension is applied as pixels.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getFloat(textSize, 0));
        textView.setGravity(gravity);

        // Identity comparison with the shared empty-name marker: such a footer loses its text and
        // vertical padding, so the separator is the only content left.
        if (itemName == MenuBuilder.EMPTY_NAME) {
            textView.setVisibility(View.GONE);
            view.setPadding(view.getPaddingLeft(), 0, view.getPaddingRight(), 0);
        } else {
            view.setPadding(view.getPaddingLeft(), footerPaddingTop, view.getPaddingRight(), footerPaddingBottom);
            // A hint, when set, is shown instead of the item name; the text view is hidden when
            // setTextObject returns false.
            textView.setVisibility(ViewHelper.setTextObject(textView, hint != null ? hint : getShownName()) ? View.VISIBLE : View.GONE);
        }

        // Runs after the vertical padding is set above, so it only rewrites left and right.
        switch (style) {
            case Rectangle:
                view.setPadding(footerPaddingLeft, view.getPaddingTop(), footerPaddingRight, view.getPaddingBottom());
                break;
            case RoundedRectangle:
                // This doubles the layout's side padding, so 16 px becomes 32 px.
                view.setPadding(footerPaddingLeft * 2, view.getPaddingTop(), footerPaddingRight * 2, view.getPaddingBottom());
                break;
            default:
                break;
        }

        return view;
    }
}
