/*
 * Passes confirmed input dialog text and its item to WFHistoryFormActivity.onContactNumberPicked
 * without altering the string; a cancelled dialog produces no call to the activity.
 */
package app.listeners;

import com.syrovia.xuanma.ui.activity.WFHistoryFormActivity;

import h7.GroupItem;

import x5.InputDialogs;

public final class WFHistoryFormStringListener2
        implements InputDialogs.InputDialogCallback {
    public final WFHistoryFormActivity activity;

    public WFHistoryFormStringListener2(WFHistoryFormActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(GroupItem item) {
    }

    @Override
    public final void onConfirm(GroupItem item, String phone) {
        WFHistoryFormActivity.onContactNumberPicked(activity, item, phone);
    }
}
