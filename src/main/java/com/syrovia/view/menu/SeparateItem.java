/*
 * Base for list rows that pair a name with an IOSSeparateView selector, mirroring SegmentItem but
 * without a color option. separates lists the choices, and notSupportSeparates is handed to the
 * view alongside them. separateIndex holds the selection and initView applies it. While the row is
 * attached, a listener writes user changes back before calling onSeparateChanged, and detaching
 * removes that listener.
 */
package com.syrovia.view.menu;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrovia.view.R;
import com.syrovia.view.ViewHelper;
import com.syrovia.view.ios.IOSSeparateView;
import com.syrovia.view.ios.ItemActions;

@SuppressLint("InflateParams")
public abstract class SeparateItem extends GroupItem {
    /**
     * Both objects are passed unchanged to IOSSeparateView on every bind; notSupportSeparates may
     * be null, as SeparateValueItem passes.
     */
    public Object separates;
    public Object notSupportSeparates;
    public int separateIndex = 0;

    public abstract int getLayoutId5();

    public abstract Object getValueText();

    public SeparateItem(Object name,int separateIndex, Object separates, Object notSupportSeparates ) {
        // Null goes into the first slot, so name becomes the superclass's second argument, as in
        // SegmentItem.
        this((Object) null, name, separateIndex, separates, notSupportSeparates);
    }

    public SeparateItem(Object name, Object value, int separateIndex, Object separates, Object notSupportSeparates ) {
        super(name, value);
        this.separateIndex = separateIndex;
        this.separates = separates;
        this.notSupportSeparates =notSupportSeparates;
    }

    /**
     * Override this to react to a user change; empty by default.
     */
    public void onSeparateChanged(View view, int oldIndex, int newIndex, ItemActions.ActionType actionType) {
    }

    public IOSSeparateView getSeparateView() {
        return (IOSSeparateView) this.getChild(R.id.listitem_separate);
    }

    public int getSeparateIndex() {
        return this.separateIndex;
    }

    /**
     * An unchanged index does nothing. Without a bound selector, only the field is stored for the
     * next bind; with one, the selection and the value text update in place.
     */
    public void setSeparateIndex(int separateIndex) {
        if (this.separateIndex != separateIndex) {
            this.separateIndex = separateIndex;
            IOSSeparateView separateNums = getSeparateView();
            if (separateNums != null) {
                separateNums.setSelectedIndex(separateIndex);
                TextView value = (TextView) this.getChild(R.id.listitem_value);
                if (value != null) {
                    value.setVisibility(ViewHelper.setTextObject(value, this.getValueText()) ? View.VISIBLE : View.GONE);
                }
            }
        }
    }

    @Override
    public View initView(View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(getLayoutId5(), null);
        }

        ImageView beginIcon = (ImageView) view.findViewById(R.id.listitem_icon_begin);
        TextView name = (TextView) view.findViewById(R.id.listitem_name);
        TextView value = (TextView) view.findViewById(R.id.listitem_value);
        LinearLayout line1 = (LinearLayout) view.findViewById(R.id.listview_item_line1);
        IOSSeparateView separateNums = (IOSSeparateView) view.findViewById(R.id.listitem_separate);

        if (name == null) {
            return null;
        }
        beginIcon.setVisibility(ViewHelper.setImageObject(beginIcon, this.beginIcon) ? View.VISIBLE : View.GONE);
        ViewHelper.setTextObject(name, getShownName());

        if (line1 != null) {
            // Unlike SegmentItem, this row always shows the first line.
            line1.setVisibility(View.VISIBLE);
        }

        value.setVisibility(ViewHelper.setTextObject(value, getValueText()) ? View.VISIBLE : View.GONE);

        separateNums.setSeparates(separates);
        separateNums.setNotSupportSeparates(notSupportSeparates);
        separateNums.setSelectedIndex(this.separateIndex);
        return view;

    }

    @Override
    public void onAttachedToWindow(final View view) {
        super.onAttachedToWindow(view);
        IOSSeparateView separateNums = getSeparateView();
        if (separateNums != null) {

            separateNums.setOnChangedListener(new ItemActions.ActionListener() {
                @Override
                public void onAction(View v, int oldIndex, int newIndex, ItemActions.ActionType actionType) {
                    View nView = SeparateItem.this.getView();
                    if (nView != null) {
                        // The field is synced before onSeparateChanged runs, so a rebind keeps
                        // the new selection and overrides read it from getSeparateIndex.
                        setSeparateIndex(newIndex);
                        onSeparateChanged(v, oldIndex, newIndex, actionType);
                    }
                }
            });
        }
    }

    @Override
    public void onDetachedFromWindow(View view) {
        // The listener is removed before the superclass detach runs, so the selector stops calling
        // into this item.
        IOSSeparateView separateNum = getSeparateView();
        if (separateNum != null) {
            separateNum.setOnChangedListener(null);
        }
        super.onDetachedFromWindow(view);
    }
}
