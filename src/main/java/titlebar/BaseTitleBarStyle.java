package titlebar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * The title bar's look, as TitleBar reads it from its default style: backgrounds, the left icon,
 * paddings, text sizes and the three text views. app.wf.TitleBarStyle overrides it for the app.
 */
public abstract class BaseTitleBarStyle {

    public Drawable getBackgroundDrawable(Context context) {
        return null;
    }

    public Drawable getLeftTitleBackground(Context context) {
        return null;
    }

    public Drawable getRightTitleBackground(Context context) {
        return null;
    }

    public Drawable getLeftIcon(Context context) {
        return null;
    }

    public int getLeftIconPadding(Context context) {
        return dp(context, 2);
    }

    public int getRightIconPadding(Context context) {
        return dp(context, 2);
    }

    public int getTitleIconPadding(Context context) {
        return dp(context, 2);
    }

    public int getChildHorizontalPadding(Context context) {
        return dp(context, 12);
    }

    public int getTitleLines(Context context) {
        return 1;
    }

    public float getTitleSize(Context context) {
        return sp(context, 16);
    }

    public float getLeftTitleSize(Context context) {
        return sp(context, 14);
    }

    public float getRightTitleSize(Context context) {
        return sp(context, 14);
    }

    public TextView createLeftView(Context context) {
        return new TextView(context);
    }

    public TextView createTitleView(Context context) {
        return new TextView(context);
    }

    public TextView createRightView(Context context) {
        return new TextView(context);
    }

    public static int dp(Context context, float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    public static float sp(Context context, float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, context.getResources().getDisplayMetrics());
    }
}
