/*
 * Passes confirmed input dialog text and its item to WFHistoryFormActivity.onContactNamePicked,
 * forwarding the string exactly as typed; cancelling the dialog makes this listener do nothing.
 */
package app.listeners;

import com.syrovia.xuanma.ui.activity.WFHistoryFormActivity;

import h7.GroupItem;

import x5.InputDialogs;

public final class WFHistoryFormStringListener
        implements InputDialogs.InputDialogCallback {
    public final WFHistoryFormActivity activity;

    public WFHistoryFormStringListener(WFHistoryFormActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(GroupItem item) {
    }

    @Override
    public final void onConfirm(GroupItem item, String name) {
        WFHistoryFormActivity.onContactNamePicked(activity, item, name);
    }
}
