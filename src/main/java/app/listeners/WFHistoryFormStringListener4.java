/*
 * Passes confirmed input dialog text and its item to WFHistoryFormActivity.onRemarkPicked
 * unchanged, using the activity stored at construction; cancelling the dialog does nothing in this
 * listener.
 */
package app.listeners;

import com.syrovia.xuanma.ui.activity.WFHistoryFormActivity;

import h7.GroupItem;

import x5.InputDialogs;

public final class WFHistoryFormStringListener4
        implements InputDialogs.InputDialogCallback {
    public final WFHistoryFormActivity activity;

    public WFHistoryFormStringListener4(WFHistoryFormActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(GroupItem item) {
    }

    @Override
    public final void onConfirm(GroupItem item, String remark) {
        WFHistoryFormActivity.onRemarkPicked(activity, item, remark);
    }
}
