/*
 * Gives BaseTitleBarStyle the app's look: a primary-colour background, a left arrow icon, no
 * drawables behind the side titles, single-line titles, and paddings and text sizes taken from
 * dimension resources.
 */
package app.wf;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.syrovia.xuanma.R;
import com.prirarel.widget.view.PressAlphaTextView;

import androidx.core.content.ContextCompat;
import titlebar.BaseTitleBarStyle;

public final class TitleBarStyle extends BaseTitleBarStyle {
    @Override
    public Drawable getLeftTitleBackground(Context context) {
        // Null here and in getRightTitleBackground means no drawable is supplied behind the side
        // titles.
        return null;
    }

    @Override
    public Drawable getLeftIcon(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.arrows_left_ic);
    }

    @Override
    public Drawable getRightTitleBackground(Context context) {
        return null;
    }

    @Override
    public Drawable getBackgroundDrawable(Context context) {
        // A new ColorDrawable is created on each call.
        return new ColorDrawable(ContextCompat.getColor(context, R.color.common_primary_color));
    }

    @Override
    public int getLeftIconPadding(Context context) {
        // getDimension returns pixels as a float and the int cast truncates, so a dimension of
        // 5.25px becomes 5. The other paddings are truncated the same way.
        return (int) context.getResources().getDimension(R.dimen.sw_dp_2);
    }

    @Override
    public int getRightIconPadding(Context context) {
        return (int) context.getResources().getDimension(R.dimen.sw_dp_2);
    }

    @Override
    public int getTitleIconPadding(Context context) {
        return (int) context.getResources().getDimension(R.dimen.sw_dp_2);
    }

    @Override
    public int getChildHorizontalPadding(Context context) {
        return (int) context.getResources().getDimension(R.dimen.sw_dp_14);
    }

    @Override
    public int getTitleLines(Context context) {
        return 1;
    }

    @Override
    public float getTitleSize(Context context) {
        // Text sizes stay as float pixels, unlike the truncated paddings.
        return context.getResources().getDimension(R.dimen.sp_15);
    }

    @Override
    public float getLeftTitleSize(Context context) {
        return context.getResources().getDimension(R.dimen.sp_13);
    }

    @Override
    public float getRightTitleSize(Context context) {
        return context.getResources().getDimension(R.dimen.sp_13);
    }

    @Override
    public TextView createLeftView(Context context) {
        // Each create method returns a fresh view; the side views are PressAlphaTextView while the
        // title is a plain AppCompatTextView.
        return new PressAlphaTextView(context);
    }

    @Override
    public TextView createRightView(Context context) {
        return new PressAlphaTextView(context);
    }

    @Override
    public TextView createTitleView(Context context) {
        return new AppCompatTextView(context);
    }
}
