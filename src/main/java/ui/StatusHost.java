package ui;

import android.graphics.drawable.Drawable;

import androidx.annotation.DrawableRes;
import androidx.annotation.RawRes;
import androidx.annotation.RequiresApi;
import androidx.annotation.StringRes;

import com.syrovia.xuanma.widget.StatusLayout;

/**
 * Implemented by screens that own a StatusLayout. The StatusLayoutHelper methods work through
 * these calls.
 */
public interface StatusHost {
    @RequiresApi(api = 23)
    void setRetryListener(StatusLayout.RetryListener retryListener);

    /**
     * The helpers dereference this without a null check, except hideStatus.
     */
    StatusLayout getStatusLayout();

    void showStatusRes(@DrawableRes int drawableId, @StringRes int hintResId, StatusLayout.RetryListener retryListener);

    void showStatusView(Drawable icon, CharSequence hint, StatusLayout.RetryListener retryListener);

    void showRawAnim(@RawRes int rawId);

    void showContent();

    void clearStatus();

    void hideLayout();

}
