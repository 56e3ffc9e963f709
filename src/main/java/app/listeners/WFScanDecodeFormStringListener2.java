/*
 * Forwards confirmed input dialog text and the dialog item to
 * WFScanDecodeFormActivity.onWeightInput as an unparsed string; cancelling the dialog runs no code
 * in this listener.
 */
package app.listeners;

import com.syrovia.xuanma.ui.activity.WFScanDecodeFormActivity;

import h7.GroupItem;

import x5.InputDialogs;

public final class WFScanDecodeFormStringListener2
        implements InputDialogs.InputDialogCallback {
    public final WFScanDecodeFormActivity activity;

    public WFScanDecodeFormStringListener2(WFScanDecodeFormActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(GroupItem item) {
    }

    @Override
    public final void onConfirm(GroupItem item, String weight) {
        WFScanDecodeFormActivity.onWeightInput(activity, item, weight);
    }
}
