/*
 * Hands confirmed input dialog text to the edit activity's onSenderInput along with the dialog
 * item, without altering it; cancelling the dialog makes no call into the activity.
 */
package app.listeners;

import com.syrovia.xuanma.ui.activity.EditSZSBMActivity;

import h7.GroupItem;

import x5.InputDialogs;

public final class EditSZSBMStringListener3
        implements InputDialogs.InputDialogCallback {
    public final EditSZSBMActivity activity;

    public EditSZSBMStringListener3(EditSZSBMActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(GroupItem item) {
    }

    @Override
    public final void onConfirm(GroupItem item, String sender) {
        EditSZSBMActivity.onSenderInput(activity, item, sender);
    }
}
