/*
 * Takes a scan result for the management activity: success hands the result string to
 * handleRecognizedCodeStatic, while failure shows the message through MessageUtils.showMessage
 * with this listener, not the activity, as its first argument.
 */
package app.listeners;

import com.syrovia.xuanma.ui.activity.OrganizationManageActivity;

import app.base.MessageUtils;
import app.base.ScanBaseActivity;

public final class OrganizationManageSuccessListener
        implements ScanBaseActivity.ScanResultListener {
    public final OrganizationManageActivity activity;

    public OrganizationManageSuccessListener(OrganizationManageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailed(String message) {
        MessageUtils.showMessage(this, message);
    }

    @Override
    public final void onSuccess(String result) {
        OrganizationManageActivity.handleRecognizedCodeStatic(activity, result);
    }
}
