package com.syrovia.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

/** Text-size conversions between pixels and scaled pixels, and a view's base size. */
public class DimenUtils {

    public static float pxToSp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().scaledDensity;
    }

    public static float spToPx(Context context, float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    /** The layout_width given in the attributes when it is a size, else the screen width. */
    public static int getBaseSize(Context context, AttributeSet attrs) {
        int width = 0;
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.layout_width});
            try {
                width = array.getLayoutDimension(0, 0);
            } catch (Throwable e) {
                width = 0;
            } finally {
                array.recycle();
            }
        }
        return width > 0 ? width : context.getResources().getDisplayMetrics().widthPixels;
    }
}
