/*
 * Puts a host's StatusLayout into its loading, empty, error or custom states, or hides it.
 * Resource-based states resolve their icon and text through the layout's context and then call
 * back into host.showStatusView, so a host override applies to every such state.
 */
package ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Build;

import androidx.annotation.DrawableRes;
import androidx.annotation.RawRes;
import androidx.annotation.RequiresApi;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.syrovia.xuanma.R;
import com.syrovia.xuanma.widget.StatusLayout;

public final class StatusLayoutHelper {

    public static void hideStatus(StatusHost host) {
        StatusLayout layout = host.getStatusLayout();
        // Does nothing when there is no layout or it is already hidden, so repeated calls are
        // harmless.
        if (layout != null && layout.isShowing()) {
            layout.hide();
        }
    }

    public static void showEmpty(StatusHost host) {
        host.showStatusRes(R.drawable.status_empty_ic, R.string.status_layout_no_data, null);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public static void showErrorStatus(StatusHost host, StatusLayout.RetryListener listener) {
        // Needs getStatusLayout to return a layout, as do the other methods here except
        // hideStatus.
        ConnectivityManager manager = ContextCompat.getSystemService(host.getStatusLayout().getContext(), ConnectivityManager.class);
        // No active network: show the network error instead of the request error
        boolean isNetwork = manager != null && manager.getActiveNetwork() == null;
        // If the ConnectivityManager is unavailable, isNetwork is false and the request error is
        // shown.
        if (isNetwork) {
            host.showStatusRes(R.drawable.status_network_ic, R.string.status_layout_error_network, listener);
        } else {
            host.showStatusRes(R.drawable.status_error_ic, R.string.status_layout_error_request, listener);
        }
    }

    public static void showLoadingAnim(StatusHost host, @RawRes int animId) {
        StatusLayout layout = host.getStatusLayout();
        // The hint is cleared and any retry listener removed, so text or a retry action left from
        // an earlier status doesn't stay on the loading view.
        layout.show();
        layout.setAnimResource(animId);
        layout.setHint("");
        layout.setOnRetryListener(null);
    }

    public static void showLoading(StatusHost host) {
        host.showRawAnim(R.raw.loading);
    }

    public static void showResStatus(StatusHost host, @DrawableRes int drawableId, @StringRes int hintResId, StatusLayout.RetryListener retryListener) {
        Context context = host.getStatusLayout().getContext();
        // Routed through the host rather than straight to showStatusView below, so the host
        // decides how the view is shown.
        host.showStatusView(
                ContextCompat.getDrawable(context, drawableId),
                context.getString(hintResId),
                retryListener
        );
    }

    public static void showStatusView(StatusHost host, Drawable icon, CharSequence hint, StatusLayout.RetryListener retryListener) {
        StatusLayout layout = host.getStatusLayout();
        layout.show();
        layout.setIcon(icon);
        layout.setHint(hint);
        layout.setOnRetryListener(retryListener);
    }
}
