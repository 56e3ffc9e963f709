/*
 * Relays text confirmed in an input dialog, plus the dialog item, to the edit activity's static
 * onSenderPhoneInput handler; the value is not checked or trimmed here, and cancel is ignored.
 */
package app.listeners;

import com.syrovia.xuanma.ui.activity.EditSZSBMActivity;

import h7.GroupItem;

import x5.InputDialogs;

public final class EditSZSBMStringListener5
        implements InputDialogs.InputDialogCallback {
    public final EditSZSBMActivity activity;

    public EditSZSBMStringListener5(EditSZSBMActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(GroupItem item) {
    }

    @Override
    public final void onConfirm(GroupItem item, String senderPhone) {
        EditSZSBMActivity.onSenderPhoneInput(activity, item, senderPhone);
    }
}
