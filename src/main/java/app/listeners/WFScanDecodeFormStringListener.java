/*
 * Forwards confirmed input dialog text and the dialog item to
 * WFScanDecodeFormActivity.onNameInput, leaving the string as entered; cancelling the dialog runs
 * no code in this listener.
 */
package app.listeners;

import com.syrovia.xuanma.ui.activity.WFScanDecodeFormActivity;

import h7.GroupItem;

import x5.InputDialogs;

public final class WFScanDecodeFormStringListener
        implements InputDialogs.InputDialogCallback {
    public final WFScanDecodeFormActivity activity;

    public WFScanDecodeFormStringListener(WFScanDecodeFormActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(GroupItem item) {
    }

    @Override
    public final void onConfirm(GroupItem item, String name) {
        WFScanDecodeFormActivity.onNameInput(activity, item, name);
    }
}
