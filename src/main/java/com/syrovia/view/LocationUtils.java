package com.syrovia.view;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.syrovia.common.BitmapUtils;

/**
 * The system-bar colour helper DzActivity keeps as translucentBar: the window draws the status and
 * navigation bar backgrounds itself, in the colours given here. (Not common.LocationUtils, which
 * checks the location service.)
 */
public class LocationUtils {
    public final boolean statusBar;
    public final boolean navigationBar;

    public LocationUtils(Activity activity, boolean statusBar, boolean navigationBar) {
        this.statusBar = statusBar;
        this.navigationBar = navigationBar;
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }

    public void setBarColors(Activity activity, int statusBarColor, int navigationBarColor) {
        Window window = activity.getWindow();
        if (statusBar) window.setStatusBarColor(statusBarColor);
        if (navigationBar) window.setNavigationBarColor(navigationBarColor);
    }

    /** Sets the colours and, when adjustIcons is set, dark bar icons on light colours. */
    public void applyBarColors(Activity activity, int statusBarColor, int navigationBarColor, boolean adjustIcons) {
        setBarColors(activity, statusBarColor, navigationBarColor);
        if (!adjustIcons) return;
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (statusBar) {
            flags = isLight(statusBarColor) ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        if (navigationBar) {
            flags = isLight(navigationBarColor) ? flags | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    private static boolean isLight(int color) {
        return (color >>> 24) != 0 && BitmapUtils.getColorLevel(color) > 128;
    }
}
