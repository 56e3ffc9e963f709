/*
 * Sets layoutInDisplayCutoutMode; OverlayView calls it only on Android P and later.
 */
package com.syrovia.view;

import android.view.WindowManager;

public final class LayoutParamsHelper {

    public static void setLayoutInDisplayCutoutMode(WindowManager.LayoutParams layoutParams, int mode) {
        layoutParams.layoutInDisplayCutoutMode = mode;
    }
}
