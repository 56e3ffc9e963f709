/*
 * Passes confirmed input dialog text to the edit activity's onBgNumberInput together with the
 * dialog item; the string is forwarded as received, and cancelling the dialog does nothing.
 */
package app.listeners;

import com.syrovia.xuanma.ui.activity.EditSZSBMActivity;

import h7.GroupItem;

import x5.InputDialogs;

public final class EditSZSBMStringListener2
        implements InputDialogs.InputDialogCallback {
    public final EditSZSBMActivity activity;

    public EditSZSBMStringListener2(EditSZSBMActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(GroupItem item) {
    }

    @Override
    public final void onConfirm(GroupItem item, String bgNumber) {
        EditSZSBMActivity.onBgNumberInput(activity, item, bgNumber);
    }
}
