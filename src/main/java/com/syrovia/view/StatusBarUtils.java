/*
 * Reads the system status bar height and uses it to pad and size title-bar views so their content
 * sits below the status bar.
 */
package com.syrovia.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;


public class StatusBarUtils {
    /**
     * 获取 标题栏的总高度（包括状态栏）
     * @param context
     * @return
     */
    public static int getTitleBarTotalHeight(Context context) {
        // The title bar dimension and the status bar height are summed as floats and then
        // truncated, e.g. 96 px plus 63 px gives 159.
        return (int) (context.getResources().getDimension(R.dimen.view_titlebar_height) + getStatusBarHeight(context));
    }

    /**
     * 获取状态栏的高度
     *
     * @param context
     * @return
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // 获得状态栏高度
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // An identifier of 0 means the platform resource was not found, and the height stays 0.
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * 调整view的padding,使其可以自适应statusbar高度
     * @param context
     * @param view
     */
    public static void applyStatusBarPadding(Context context, View view) {
        int statusBarHeight = getStatusBarHeight(context);
        // Only the top padding is replaced; the other three sides are kept.
        view.setPadding(view.getPaddingLeft(), statusBarHeight, view.getPaddingRight(), view.getPaddingBottom());
    }

    public static void applyTitleBarHeight(View view, Context context) {
        int totalHeight = getTitleBarTotalHeight(context);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // The view must already have layout params; the height is changed in place, and the
        // setPadding call below also requests a new layout.
        layoutParams.height = totalHeight;

        // Top padding equal to the status bar height leaves the content in the title-bar part of
        // the total height.
        int statusBarHeight = getStatusBarHeight(context);
        view.setPadding(view.getPaddingLeft(), statusBarHeight, view.getPaddingRight(), view.getPaddingBottom());
    }
}
