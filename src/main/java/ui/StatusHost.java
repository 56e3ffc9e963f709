/*
 * Each default either calls another default under a second name or hands the host to
 * StatusLayoutHelper. The helper calls back into host methods, so overriding showStatusRes,
 * showStatusView or showRawAnim changes every path routed through them.
 */
package ui;

import android.graphics.drawable.Drawable;

import androidx.annotation.DrawableRes;
import androidx.annotation.RawRes;
import androidx.annotation.RequiresApi;
import androidx.annotation.StringRes;

import com.syrovia.xuanma.widget.StatusLayout;

/**
 * Implemented by screens that own a StatusLayout. The StatusLayoutHelper methods work through
 * these calls; each has a default doing the helper's work, under both names the screens use.
 */
public interface StatusHost {
    StatusLayout getStatusLayout();

    @RequiresApi(api = 23)
    default void setRetryListener(StatusLayout.RetryListener retryListener) {
        // Shows the error status, network or request as the helper decides, with this listener as
        // the retry action.
        StatusLayoutHelper.showErrorStatus(this, retryListener);
    }

    @RequiresApi(api = 23)
    default void showError(StatusLayout.RetryListener retryListener) {
        setRetryListener(retryListener);
    }

    default void showStatusRes(@DrawableRes int drawableId, @StringRes int hintResId, StatusLayout.RetryListener retryListener) {
        StatusLayoutHelper.showResStatus(this, drawableId, hintResId, retryListener);
    }

    default void showStatusView(Drawable icon, CharSequence hint, StatusLayout.RetryListener retryListener) {
        StatusLayoutHelper.showStatusView(this, icon, hint, retryListener);
    }

    default void showRawAnim(@RawRes int rawId) {
        StatusLayoutHelper.showLoadingAnim(this, rawId);
    }

    default void showLoading(@RawRes int rawId) {
        showRawAnim(rawId);
    }

    default void showContent() {
        // Only hides a layout that exists and is showing.
        StatusLayoutHelper.hideStatus(this);
    }

    default void clearStatus() {
        // Shows the empty-data icon and hint with no retry listener.
        StatusLayoutHelper.showEmpty(this);
    }

    default void showEmpty() {
        clearStatus();
    }

    default void hideLayout() {
        // Shows the default loading animation through showRawAnim.
        StatusLayoutHelper.showLoading(this);
    }

    default void showLoading() {
        hideLayout();
    }
}
