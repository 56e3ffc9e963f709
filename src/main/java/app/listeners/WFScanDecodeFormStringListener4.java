/*
 * Forwards confirmed input dialog text and the dialog item to
 * WFScanDecodeFormActivity.onPhoneInput exactly as received; cancelling the dialog runs no code in
 * this listener.
 */
package app.listeners;

import com.syrovia.xuanma.ui.activity.WFScanDecodeFormActivity;

import h7.GroupItem;

import x5.InputDialogs;

public final class WFScanDecodeFormStringListener4
        implements InputDialogs.InputDialogCallback {
    public final WFScanDecodeFormActivity activity;

    public WFScanDecodeFormStringListener4(WFScanDecodeFormActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(GroupItem item) {
    }

    @Override
    public final void onConfirm(GroupItem item, String phone) {
        WFScanDecodeFormActivity.onPhoneInput(activity, item, phone);
    }
}
