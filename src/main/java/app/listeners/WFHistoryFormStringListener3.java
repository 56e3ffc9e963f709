/*
 * Passes confirmed input dialog text and its item to WFHistoryFormActivity.onWeightPicked as a raw
 * string that is not parsed here; cancelling the dialog produces no call to the activity.
 */
package app.listeners;

import com.syrovia.xuanma.ui.activity.WFHistoryFormActivity;

import h7.GroupItem;

import x5.InputDialogs;

public final class WFHistoryFormStringListener3
        implements InputDialogs.InputDialogCallback {
    public final WFHistoryFormActivity activity;

    public WFHistoryFormStringListener3(WFHistoryFormActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(GroupItem item) {
    }

    @Override
    public final void onConfirm(GroupItem item, String weight) {
        WFHistoryFormActivity.onWeightPicked(activity, item, weight);
    }
}
