/*
 * Takes a scan result for the organization activity: success sends the result string to
 * forwardScanResult, and failure shows the message through MessageUtils.showMessage with this
 * listener rather than the activity as its first argument.
 */
package app.listeners;

import com.syrovia.xuanma.ui.activity.OrganizationActivity;

import app.base.MessageUtils;
import app.base.ScanBaseActivity;

public final class OrganizationSuccessListener
        implements ScanBaseActivity.ScanResultListener {
    public final OrganizationActivity activity;

    public OrganizationSuccessListener(OrganizationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailed(String message) {
        MessageUtils.showMessage(this, message);
    }

    @Override
    public final void onSuccess(String result) {
        OrganizationActivity.forwardScanResult(activity, result);
    }
}
