/*
 * Shows a toast through ToastUtils, either from text or from a string resource id.
 */
package ui;

import androidx.annotation.StringRes;

import com.syrovia.common.ToastUtils;

public final class MessageHelper {

    public static void showToast(MessageHost dzActivity, CharSequence message) {
        ToastUtils.showTextAnywhere(message);
    }

    public static void showToastRes(MessageHost dzActivity, @StringRes int resId) {
        ToastUtils.showResId(resId);
    }

}
