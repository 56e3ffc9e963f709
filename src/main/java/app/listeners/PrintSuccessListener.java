/*
 * Handles a scan for the print activity: a success hands the result string to
 * dispatchCustomQrCode, while a failure message is shown through MessageUtils.showMessage with
 * this listener as first argument.
 */
package app.listeners;

import com.syrovia.xuanma.ui.activity.PrintActivity;

import app.base.MessageUtils;
import app.base.ScanBaseActivity;

public final class PrintSuccessListener
        implements ScanBaseActivity.ScanResultListener {
    public final PrintActivity activity;

    public PrintSuccessListener(PrintActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailed(String message) {
        MessageUtils.showMessage(this, message);
    }

    @Override
    public final void onSuccess(String result) {
        PrintActivity.dispatchCustomQrCode(activity, result);
    }
}
