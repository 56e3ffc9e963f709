/*
 * Forwards confirmed input dialog text and the dialog item to
 * WFScanDecodeFormActivity.onRemarkInput without trimming or checking it; cancelling the dialog
 * runs no code in this listener.
 */
package app.listeners;

import com.syrovia.xuanma.ui.activity.WFScanDecodeFormActivity;

import h7.GroupItem;

import x5.InputDialogs;

public final class WFScanDecodeFormStringListener3
        implements InputDialogs.InputDialogCallback {
    public final WFScanDecodeFormActivity activity;

    public WFScanDecodeFormStringListener3(WFScanDecodeFormActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(GroupItem item) {
    }

    @Override
    public final void onConfirm(GroupItem item, String remark) {
        WFScanDecodeFormActivity.onRemarkInput(activity, item, remark);
    }
}
