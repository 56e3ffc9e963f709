package listeners;

import com.syrovia.xuanma.ui.activity.HomeActivity;

import app.base.MessageUtils;
import app.base.ScanBaseActivity;

/**
 * Hands Home's scan results to HomeActivity.onScanResult; a failed scan only shows its message.
 */
public final class HomeScanListener implements ScanBaseActivity.ScanResultListener {
    public final HomeActivity activity;

    public HomeScanListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailed(String message) {
        MessageUtils.showMessage(this, message);
    }

    @Override
    public final void onSuccess(String result) {
        HomeActivity.onScanResult(activity, result);
    }
}
