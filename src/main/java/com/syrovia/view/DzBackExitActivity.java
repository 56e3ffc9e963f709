/*
 * Activity base that turns the first back press into a toast naming the app and only leaves on a
 * second press while that toast's two-second window is open. initTitleBar hides the back icon,
 * shows the back text only when isTitleBackVisible returns true, and records the title style in
 * the static iosStyle flag that isIosStyle reads. exitPending is the state shared between
 * onBackPressedFallback and the delayed reset it posts.
 */
package com.syrovia.view;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.syrovia.common.ResourceValues;
import com.syrovia.common.ToastUtils;

public class DzBackExitActivity extends DzActivity {
    /**
     * 是否使用ios风格的绘制界面，初始值取自资源dzview_prefer_iosstyle，初始化标题栏时更新。
     *
     * @see #isIosTitleStyle()
     */
    public static boolean iosStyle = ResourceValues.getBoolean(R.string.dzview_prefer_iosstyle);

    /**
     * 获取本应用是否使用ios风格的绘制界面。
     *
     * @see #isIosTitleStyle()
     */
    public static boolean isIosStyle() {
        return iosStyle;
    }

    @Override
    public boolean isLoggingEnabled() {
        return true;
    }

    @Override
    public void initTitleBar(Bundle savedInstanceState) {
        super.initTitleBar(savedInstanceState);

        View v;

        if ((v = ViewHelper.findViewById(this, R.id.title_backicon)) != null) {
            v.setVisibility(View.GONE);
        }

        if ((v = ViewHelper.findViewById(this, R.id.title_backtext)) != null) {
            if (!isTitleBackVisible()) {
                v.setVisibility(View.GONE);
            } else {
                v.setVisibility(View.VISIBLE);
            }
        }

        // The assignment also updates the static flag, so isIosStyle reflects the last title bar
        // initialised. Only the non-ios style gets the app icon on the left.
        if (!(iosStyle = isIosTitleStyle())) {
            setTitleLeftIcon(R.drawable.app_icon);
        }
    }

    /**
     * Subclasses override this to show the back text; the default false keeps it hidden.
     */
    public boolean isTitleBackVisible() {
        return false;
    }

    @Override
    public void onBackPressedFallback() {
        // The first press arms exitPending and shows the toast, and the posted runnable clears the
        // flag after 2000 ms. A second press at 1500 ms exits; one at 2500 ms shows the toast
        // again.
        if (!exitPending) {
            exitPending = true;
            final String exitName = ResourceUtils.getString(R.string.app_name);
            final Toast exitToast = ToastUtils.makeToast(this, ResourceUtils.getFormattedString(R.string.dzview_back_quit_toast, exitName),
                    Toast.LENGTH_LONG);

            ToastUtils.showToastWithToken(exitToast, this);

            // A second back press within this delay leaves the activity
            HandlerUtils.getMainHandler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    exitPending = false;
                    if (exitToast != null) {
                        exitToast.cancel();
                    }
                }
            }, 2000);
        } else {
            // This is the second press inside the window: drop the toast and run the normal back
            // handling.
            ToastUtils.cancelToast();
            super.onBackPressedFallback();
        }
    }

    @Override
    public void onDestroy() {
        // Cancels a toast that may still be showing so it does not stay up after the activity is
        // gone.
        ToastUtils.cancelToast();
        super.onDestroy();
    }

    public boolean exitPending = false;
}
