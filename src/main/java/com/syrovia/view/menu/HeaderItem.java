/*
 * Renders the caption row above a group of list items, with a separator line, text color and size,
 * and a plain or inset side padding. Constructors that take a boolean turn it into
 * separatorVisibility (VISIBLE or INVISIBLE). Those that take an int use it directly and leave
 * showTopSeparator false. As in the footer, the first inflated header records the layout's
 * paddings in shared static fields, and each bind restores from them. The nested subclass differs
 * only in reporting no separator through hasSeparator.
 */
package com.syrovia.view.menu;

import com.syrovia.view.R;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ViewHelper;

/**
 * 文件：HeaderItem.java
 * 描述：表项头部的文字
 */
public class HeaderItem extends StaticItem {
    public static class NoSeparatorHeaderItem extends HeaderItem {
        public NoSeparatorHeaderItem(Object text) {
            // Passes true, so this one-argument form still shows the top separator.
            this(text, true);
        }

        public NoSeparatorHeaderItem(Object text, boolean showTopSeparator) {
            this(ItemShape.Rectangle, text, showTopSeparator);
        }

        public NoSeparatorHeaderItem(ItemShape style, Object text, boolean showTopSeparator) {
            super(text, showTopSeparator);
            // Overwrites the Rectangle style that the chained parent constructor set.
            this.style = style;
        }

        @Override
        public boolean hasSeparator() {
            return false;
        }
    }

    /**
     * Minus one until the first inflated header records the layout's padding; shared by all
     * headers, subclasses included.
     */
    public static int headerPaddingTop    = -1;
    public static int headerPaddingBottom = -1;
    private static int headerPaddingLeft  = -1;
    private static int headerPaddingRight = -1;

    public ItemShape style;

    public int textSize;
    public int textColor;

    /**
     * 是否显示分割线
     */
    public boolean showTopSeparator;

    /**
     * A View visibility constant, applied to the separator on every bind.
     */
    public int separatorVisibility;

    /**
     * Always true here; the nested subclass returns false.
     */
    public boolean hasSeparator() {
        return true;
    }

    public HeaderItem(Object text) {
        // Visibility 0 is View.VISIBLE, so new HeaderItem(text) shows the separator although
        // showTopSeparator is false.
        this(text, 0);
    }

    public HeaderItem(Object text, boolean showTopSeparator) {
        this(ItemShape.Rectangle, text, showTopSeparator);
    }

    public HeaderItem(ItemShape style, Object text, boolean showTopSeparator) {
        // Example: showTopSeparator false gives INVISIBLE, which keeps the separator's space but
        // does not draw it.
        this(style, text, showTopSeparator, showTopSeparator ? View.VISIBLE : View.INVISIBLE, R.color.iOS_hintTextColor, R.dimen.textsize_smaller);
    }

    public HeaderItem(Object text, int separatorVisibility) {
        this(ItemShape.Rectangle, text, separatorVisibility);
    }

    public HeaderItem(ItemShape style, Object text, int separatorVisibility) {
        this(style, text, false, separatorVisibility, R.color.iOS_hintTextColor, R.dimen.textsize_smaller);
    }

    public HeaderItem(ItemShape style, Object text,
                      boolean showTopSeparator, int separatorVisibility, int textColor, int textSize) {
        super(null, text);
        this.style = style;
        this.showTopSeparator = showTopSeparator;
        this.separatorVisibility = separatorVisibility;
        this.textColor = textColor;
        this.textSize = textSize;
    }

    public HeaderItem setTextSize(int size) {
        if (textSize != size) {
            textSize = size;
            refreshView();
        }
        return this;
    }

    public HeaderItem setSeparatorVisibility(int visibility) {
        if (visibility != separatorVisibility) {
            separatorVisibility = visibility;
            refreshView();
        }
        return this;
    }

    public HeaderItem setTextColor(int color) {
        if (color != textColor) {
            textColor = color;
            refreshView();
        }
        return this;
    }

    @Override
    public View initView(View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_list_header_ios, null);
            // The visibility set here is replaced on this same pass by separatorVisibility below.
            if (!showTopSeparator) {
                View separator = view.findViewById(R.id.ioslv_header_sep);
                if (separator != null) {
                    separator.setVisibility(View.INVISIBLE);
                }
            }
            // Tested on the top value; all four are written together, so any of them would do.
            if (headerPaddingTop < 0) {
                headerPaddingTop = view.getPaddingTop();
                headerPaddingBottom = view.getPaddingBottom();
                headerPaddingLeft = view.getPaddingLeft();
                headerPaddingRight = view.getPaddingRight();
            }
        }

        TextView textView = (TextView) view.findViewById(R.id.ioslv_header_hint);
        textView.setTextColor(ResourceUtils.getColor(textColor));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getFloat(textSize, 0));

        // Not null-checked, unlike the lookup above, so the header layout must contain this
        // separator.
        view.findViewById(R.id.ioslv_header_sep).setVisibility(separatorVisibility);

        // Same identity test as the footer: the marker name collapses the row to zero vertical
        // padding with the caption hidden.
        if (itemName == MenuBuilder.EMPTY_NAME) {
            textView.setVisibility(View.GONE);
            view.setPadding(view.getPaddingLeft(), 0, view.getPaddingRight(), 0);
        } else {
            view.setPadding(view.getPaddingLeft(), headerPaddingTop, view.getPaddingRight(), headerPaddingBottom);
            textView.setVisibility(ViewHelper.setTextObject(textView, getShownName()) ? View.VISIBLE : View.GONE);
        }

        // Customize keeps the side padding the view already has; the other two styles derive it
        // from the captured values, and rounded doubles them, so 16 px becomes 32 px.
        switch (style) {
            case Rectangle:
                view.setPadding(headerPaddingLeft, view.getPaddingTop(), headerPaddingRight, view.getPaddingBottom());
                break;
            case RoundedRectangle:
                // This doubles the captured side padding, as FooterItem does.
                view.setPadding(headerPaddingLeft * 2, view.getPaddingTop(), headerPaddingRight * 2, view.getPaddingBottom());
                break;
            default:
                break;
        }

        return view;
    }
}
