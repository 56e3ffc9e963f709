/*
 * A settings-list row showing an optional leading icon, a name, the current number as text and a
 * stepper control, keeping the value, minValue and maxValue fields in step with that stepper.
 * initView pushes the fields into the stepper and reads them back. While the row is attached, each
 * stepper change goes through setValue and then the onStepChanged hook. The progress listener is
 * pushed onto the stepper on every getStepperView lookup.
 */
package com.syrovia.view.menu;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrovia.view.R;
import com.syrovia.view.StateListener;
import com.syrovia.view.ViewHelper;
import com.syrovia.view.ios.IOSSegmentView;
import com.syrovia.view.ios.IOSStepperView;
import com.syrovia.view.ios.ItemActions;

import util.TextFormatter;

/**
 * 步进器加数值菜单项
 */
@SuppressLint("InflateParams")
public class StepperValueItem extends MenuItem2 {
    public int value;
    public int minValue;
    public int maxValue;

    public StepperValueItem(Object name, int value, int minValue, int maxValue) {this(null, name, value, minValue, maxValue);}
    public StepperValueItem(Object beginDesc, Object name, int value, int minValue, int maxValue) {
        super(beginDesc, name);
        this.value = value;
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    /**
     * Builds the value text from the current value alone; the result feeds the value TextView in
     * initView.
     */
    public Object getValueText() {return TextFormatter.concat(new StringBuilder(), value, "");}
    /**
     * Each lookup also re-applies the current opeProgressListener, so calling this is how a new
     * listener reaches an existing stepper.
     */
    public IOSStepperView getStepperView(){
        IOSStepperView stepper = (IOSStepperView) getChild(R.id.listitem_stepper);
        if (stepper != null) {
            stepper.setOpeProgressListener(opeProgressListener);
        }
        return stepper;
    }
    public int getValue(){ return value; }
    /**
     * Empty hook called after setValue on each stepper change while the row has a view.
     */
    public void onStepChanged(View view, int pos, int val, ItemActions.ActionType type){
    }
    public void setMaxValue(int val) {
        if (maxValue != val) {
            maxValue = val;
            refreshView();
        }
    }
    public void setMinValue(int val) {
        if (minValue != val) {
            minValue = val;
            refreshView();
        }
    }
    /**
     * Refreshes only when the value actually differs, so repeated identical stepper events cause
     * no redraw.
     */
    public void setValue(int val) {
        if (value != val) {
            value = val;
            refreshView();
        }
    }

    @Override
    public View initView(View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            // A recycled row is reused as is; a fresh one is inflated without a parent.
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_steppervalue, null);
        }

        ImageView icon = v.findViewById(R.id.listitem_icon_begin);
        TextView name = v.findViewById(R.id.listitem_name);
        TextView valueText = v.findViewById(R.id.listitem_value);
        IOSStepperView stepper = v.findViewById(R.id.listitem_stepper);

        // Returns null when the layout lacks the name view, before any stepper or icon access.
        if (name ==null) return null;

        stepper.setValue(value);
        stepper.setMinValue(minValue);
        stepper.setMaxValue(maxValue);
        stepper.setOpeProgressListener(opeProgressListener);

        // Reading back adopts whatever the stepper holds after the three set calls, so the fields
        // match what the control shows.
        value = stepper.getValue();
        minValue = stepper.getMinValue();
        maxValue = stepper.getMaxValue();

        // The icon and value text are hidden (GONE) when the helper reports nothing was set.
        icon.setVisibility(ViewHelper.setImageObject(icon, beginIcon) ? View.VISIBLE : View.GONE);
        ViewHelper.setTextObject(name, getShownName());
        valueText.setVisibility(ViewHelper.setTextObject(valueText, getValueText()) ? View.VISIBLE : View.GONE);

        return v;
    }

    @Override
    public void onAttachedToWindow(View view) {
        super.onAttachedToWindow(view);
        IOSSegmentView stepper = getStepperView();
        if (stepper != null) {
            // The listener is registered only while attached and removed on detach, so a recycled
            // row does not keep reporting into this item.
            stepper.setOnChangedListener(new ItemActions.ActionListener() {
                @Override
                public void onAction(View view, int pos, int val, ItemActions.ActionType type) {
                    // Events arriving when the item has no view are dropped.
                    if (getView() != null) {
                        setValue(val);
                        onStepChanged(view, pos, val, type);
                    }
                }
            });
        }
    }

    @Override
    public void onDetachedFromWindow(View view) {
        IOSSegmentView stepper = getStepperView();
        if (stepper != null) {
            stepper.setOnChangedListener(null);
        }
        super.onDetachedFromWindow(view);
    }

    @Override
    public void setOpeProgressListener(StateListener listener) {
        // Setting the same listener again is a no-op; otherwise getStepperView is called only for
        // its side effect of handing the listener to the stepper.
        if (opeProgressListener != listener) {
            super.setOpeProgressListener(listener);
            getStepperView();
        }
    }
}
