package com.prirarel.widget.bar;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import resources.R;

/**
 * The look of every TitleBar: TitleBar.setDefaultStyle installs one for the whole app. Each getter
 * has a plain default, so a style overrides only what it changes. Sizes are in pixels.
 */
public interface ITitleBarStyle {

    default Drawable getBackgroundDrawable(Context context) {
        return new ColorDrawable(ContextCompat.getColor(context, R.color.background_titlebar));
    }

    /**
     * The navigation (left) icon every bar starts with; null for none.
     */
    default Drawable getLeftIcon(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.dzview_back);
    }

    default Drawable getLeftTitleBackground(Context context) {
        return null;
    }

    default Drawable getRightTitleBackground(Context context) {
        return null;
    }

    default int getLeftIconPadding(Context context) {
        return dp(context, 2);
    }

    default int getRightIconPadding(Context context) {
        return dp(context, 2);
    }

    default int getTitleIconPadding(Context context) {
        return dp(context, 2);
    }

    /**
     * Left and right padding inside the left, title and right views.
     */
    default int getChildHorizontalPadding(Context context) {
        return dp(context, 14);
    }

    default int getTitleLines(Context context) {
        return 1;
    }

    default float getTitleSize(Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 17, context.getResources().getDisplayMetrics());
    }

    default float getLeftTitleSize(Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, context.getResources().getDisplayMetrics());
    }

    default float getRightTitleSize(Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, context.getResources().getDisplayMetrics());
    }

    default TextView createLeftView(Context context) {
        return new TextView(context);
    }

    default TextView createTitleView(Context context) {
        return new TextView(context);
    }

    default TextView createRightView(Context context) {
        return new TextView(context);
    }

    static int dp(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
