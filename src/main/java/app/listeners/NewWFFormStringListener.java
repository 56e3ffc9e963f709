/*
 * Forwards text confirmed in an input dialog, along with its item, to the new-form activity's
 * dispatchWeight; the string stays as typed, and cancelling runs no code here.
 */
package app.listeners;

import com.syrovia.xuanma.ui.activity.NewWFFormActivity;

import h7.GroupItem;

import x5.InputDialogs;

public final class NewWFFormStringListener
        implements InputDialogs.InputDialogCallback {
    public final NewWFFormActivity activity;

    public NewWFFormStringListener(NewWFFormActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(GroupItem item) {
    }

    @Override
    public final void onConfirm(GroupItem item, String weight) {
        NewWFFormActivity.dispatchWeight(activity, item, weight);
    }
}
