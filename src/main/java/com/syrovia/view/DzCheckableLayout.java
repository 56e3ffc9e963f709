/*
 * Makes a LinearLayout act as a Checkable by passing isChecked, setChecked and toggle to its child
 * with id iv_checkable, which is looked up again on every call.
 */
package com.syrovia.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

@SuppressLint("NewApi")
public class DzCheckableLayout extends LinearLayout implements Checkable {
    public DzCheckableLayout(Context context) {
        this(context, null);
    }

    public DzCheckableLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DzCheckableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Checkable getCheckableView() {
        try {
            // A missing or non-Checkable child gives null, as the failed cast is caught, so the
            // layout reads unchecked and ignores set and toggle.
            return (Checkable) findViewById(R.id.iv_checkable);
        } catch (Throwable t) {
        }

        return null;
    }

    @Override
    public boolean isChecked() {
        Checkable view = this.getCheckableView();
        if (view != null) return view.isChecked();
        return false;
    }

    @Override
    public void setChecked(boolean checked) {
        Checkable view = this.getCheckableView();
        if (view != null) view.setChecked(checked);
    }

    @Override
    public void toggle() {
        Checkable view = this.getCheckableView();
        if (view != null) view.toggle();
    }
}
